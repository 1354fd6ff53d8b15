package com.dordador.contract.model;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * One line of text that scrolls as a marquee: speed is pixels per frame, below 0 to the left,
 * above 0 to the right; speed 0, or setScroll(false), leaves it still.
 */
public class ScrollTextView extends TextView {
	private int speed;
	private boolean scroll;
	/**
	 * Left edge of the drawn text in view pixels. It starts at 0, so the first scrolled frame
	 * shows the text at the left edge.
	 */
	private float x;

	public ScrollTextView(Context context) {
		super(context);
		setSingleLine(true);
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!scroll || speed == 0) {
			super.onDraw(canvas);
			return;
		}
		String text = getText().toString();
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		// Measured on every frame, so a changed text or font takes effect at once.
		float textWidth = paint.measureText(text);
		canvas.drawText(text, x, getBaseline(), paint);
		// Once the text has left one side it comes in again from the other.
		x += speed;
		// Example: text 200 px wide at speed -3 moves left until x is below -200, then restarts at
		// getWidth().
		if (x < 0 - textWidth)
			x = getWidth();
		else if (x > getWidth())
			x = 0 - textWidth;
		// Asks for the next frame at once, so speed is pixels per drawn frame, not per second.
		invalidate();
	}
}
