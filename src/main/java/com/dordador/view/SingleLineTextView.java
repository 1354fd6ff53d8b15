/*
 * Draws one line of model text at a fixed size and scrolls it one pixel per frame. The constructor
 * posts run to a Handler, and run requests a redraw and then reposts itself every step
 * milliseconds. The first onDraw measures the text and sets the start positions. Effect 0 draws
 * the text cut to fit, 1 scrolls it left and 2 scrolls it right, with effectStyle choosing one
 * copy or two chained copies.
 */
package com.dordador.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.dordador.contract.model.SingleLineText;

public class SingleLineTextView extends View implements Runnable {

    private SingleLineText slText;
    private int textHeight;
    private int effect;
    private int x;
    private int y;
    private int secondx;
    private boolean first;
    private int gap;
    private int step;
    private int effectStyle;
    private Handler handler = new Handler();
    private int textLength;
    private Rect rect = new Rect();
    Paint paint = new Paint();

    public SingleLineTextView(Context context, SingleLineText slText) {
        super(context);
        this.slText=slText;
        // Integer milliseconds per one-pixel step, so crossing the full width takes about speed
        // seconds: speed 5 and width 250 give 20 ms. A zero width throws here.
        step=slText.speed*1000/slText.width;
        x=0;
        y=0;
        textLength=0;
        secondx=0;
        effect=1;
        effectStyle=1;
       // effect is 1 at this point, so the redraw loop always starts when the view is built.
       if (effect==1||effect==2) handler.postDelayed(this, step);
        first=true;
        gap=0;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setTextSize(slText.fontSize);
        paint.setTextSkewX(slText.textSkewX);
        paint.setFakeBoldText(slText.textBold);

        // Measuring waits for the first draw because the paint's size, skew and bold are only set
        // in onDraw.
        if (first){
            textLength=(int)paint.measureText(slText.text);
            //Paint到底测出多高
            paint.getTextBounds(slText.text,0,slText.text.length(),rect);
            textHeight=rect.height();
            
            //设置两段字之间的距离，回滚
            if (textLength<slText.width) gap=slText
                 .width-textLength;
            else gap=slText.width/8;

            //初始化第一，二段文字的位置
            //从右往左
            if (effect==1){
                x=slText.width;
                secondx=x+textLength+gap;
            }
            //从左往右
            else if (effect==2){
                x=0-textLength;
                secondx=x-textLength-gap;
            }else {
                x=0;
            }
            first=false;
        }
         paint.setColor(Color.parseColor(slText.textColor));
        switch (effect){
            case 0:
                if (textLength>slText.width){
                // Finds the longest prefix that fits by dropping characters from the end.
                for (int i=slText.text.length()-1;i>=0;i--){
                    if (paint.measureText(slText.text,0,i)
                            <=slText.width){
                         canvas.drawText(slText.text.substring(0,i), x, y+textHeight, paint);
                        break;
                       }
                   }
                 }else {
                    canvas.drawText(slText.text, x, y+textHeight, paint);
                }
                break;
            case 1:
                if (effectStyle==0){
                    canvas.drawText(slText.text, x, y+textHeight, paint);
                    if (--x*-1>textLength) x=slText.width;
                }else {
                    canvas.drawText(slText.text, x--, y+textHeight, paint);
                    canvas.drawText(slText.text, secondx--, y+textHeight, paint);
                    // When a copy has scrolled fully off the left edge, it jumps behind the other:
                    // with text 120, gap 80 and secondx 79, x moves to 279.
                    if (x*-1>textLength) x=secondx+textLength+gap;
                    if (secondx*-1>textLength) secondx=x+textLength+gap;
                }
                break;
            case 2:
                if (effectStyle==0){
                    canvas.drawText(slText.text, x, y+textHeight, paint);
                    if (++x>textLength+slText.width) x=0-textLength;
                }else {
                    canvas.drawText(slText.text, x++, y+textHeight, paint);
                    canvas.drawText(slText.text, secondx++, y+textHeight, paint);
                    // Rightward scrolling runs the chain the other way: once a copy passes x 0,
                    // the other copy is placed one text length plus the gap to its left.
                    if (x>0) secondx=x-textLength-gap;
                    if (secondx>0) x=secondx-textLength-gap;
                }
                break;
        }
    }

    @Override
    public void run() {
        postInvalidate();
        // Reposting keeps the animation running until onDetachedFromWindow removes the callback.
        handler.postDelayed(this, step);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
       handler.removeCallbacks(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes from the model and ignores the parent's measure specs.
        setMeasuredDimension(slText.width, slText.height);
    }


}
