/*
 * Plain data holder for a card's identity, size, brightness, disk size and current program.
 */
package com.dordador.contract.model;

public class Card {
	public String Id;
	public String Name;
	public String CurrentProgramId;
	public int Width;
	public int Height;
	public int Brightness;
	public long DiskSize;
	public String CompanyId;
}
