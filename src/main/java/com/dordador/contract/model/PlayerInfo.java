/*
 * Serializable record of the current program's id and name and the player's version. The
 * constructor fills all three fields, which stay public and writable.
 */
package com.dordador.contract.model;

import java.io.Serializable;

public class PlayerInfo implements Serializable{
	
	private static final long serialVersionUID = 8569833100981234408L;
	public String currentProgramId;
	public String currentProgramName;
	public String playerVersion;

	public PlayerInfo(String currentProgramId, String currentProgramName,
			String playerVersion) {
		this.currentProgramId = currentProgramId;
		this.currentProgramName = currentProgramName;
		this.playerVersion = playerVersion;
	}
	
}
