package com.dordador.contract.model;

/**
 * What SingleLineTextView draws: the text, its look, and the scroll speed.
 */
public class SingleLineText {
	public String text;
	public String textColor;
	public float fontSize;
	public float textSkewX;
	public boolean textBold;
	public int speed;
	public int width;
	public int height;
}
