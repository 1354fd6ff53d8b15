package com.dordador.xycmd;

/**
 * Holds only the id of a received command.
 */
public class TempCommand {

	public String id;
}
