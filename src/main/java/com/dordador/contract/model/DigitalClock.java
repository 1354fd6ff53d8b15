/*
 * Plain object copying a DigitalClockSource's line height, language, timezone, HTML and size.
 */
package com.dordador.contract.model;

public class DigitalClock{
   public int width;
   public int height;
   public float lineHeight;
   public String language;
   public float timezone;
   public String html;
   
   public DigitalClock(DigitalClockSource digitalClockSource) {
	   this.lineHeight = digitalClockSource.lineHeight;
	   this.language = digitalClockSource.language;
	   this.timezone = digitalClockSource.timezone;
	   this.html = digitalClockSource.html;
		// A source placed at left 0, top 0 takes screenWidth and screenHeight; any other position,
		// for example left 10, keeps its own width and height.
		if (digitalClockSource.left == 0 && digitalClockSource.top == 0) {
			this.width = digitalClockSource.screenWidth;
			this.height = digitalClockSource.screenHeight;
		}else {
			this.width = digitalClockSource.width;
			this.height = digitalClockSource.height;
		}
   }
}
