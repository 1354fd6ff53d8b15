package cn.mivavan.www.analogclock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 这个类用于绘制时钟，此类可以创建空的类，因此提供独立的参数传入接口。您可以在布局文件中使用这个类，或者在Activity中直接实例化使用。
 * <br>
 * Class DrawClock provides three constructors,the first two only take a context (and xml attributes),
 * and the third one is parameterized constructor which is extract configuration information from ClockData
 * <br>
 * The empty class which is created by the xml constructor can be used to add analog clock to xml.
 * The parameterized constructor provides a convenient method for developers
 * who created the analog clock object needs to be quickly put into use by creating a new DrawClock object.
 *
 */

public class DrawClock extends View implements Runnable {

    /**
     * Drives the once-per-second redraw while the view is attached; callbacks are removed when the
     * view is detached.
     */
    private Handler handler = new Handler();
    /**
     * Private copy of the settings, so changes to the caller's ClockData after construction do not
     * affect this view.
     */
    private ClockData data = new ClockData();
    private Paint paint;
    private Canvas canvas;
    /**
     * Larger side of the clock in px. All tick, text and hand sizes are fractions of it.
     */
    private float max;
    private float halfMax;
    private Ratio ratio = new Ratio();
    /**
     * Only a '#' followed by six characters from this range is treated as a color; anything else
     * falls back to white in GetAlphaColor.
     */
    private final static String checkColor="^#[0-9a-fA-F]{6}";

    /**
     * Views built this way keep the default ClockData.
     */
    public DrawClock(Context context) {
        super(context);
    }

    /**
     * Please don't use this method directly, it is just used for xml
     */
    public DrawClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method is provided for developers who want to create an analog clock object directly.
     * using the given ClockData to create a new DrawClock.
     */
    public DrawClock(Context context, ClockData data) {
        super(context);
        UpdateClockData(data);
    }

    @Override
    public void run() {
        // Redraws from the handler and then schedules the next tick, so the loop runs until the
        // view is detached.
        postInvalidate();
        handler.postDelayed(this, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first tick is aligned to the next whole second. For example, at 250 ms past the
        // second the delay is 750 ms, so the hands change on second boundaries.
        handler.postDelayed(this, 1000 - Calendar.getInstance().get(Calendar.MILLISECOND));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(this);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh Paint is used for each frame, so no style, width or color carries over from the
        // previous draw.
        paint = new Paint();
        this.canvas = canvas;
        paint.setAntiAlias(true);
        Clock();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size always comes from the data and ignores the parent's measure specs.
        setMeasuredDimension(data.getWidth(), data.getHeight());
    }

    private enum JUDGE{ROUND,START_HOUR,START_MINUTE,END,NUMBER,PIN_HOUR,PIN_MINUTE,PIN_SECOND}
    /**
     * Divisors and fractions of max or halfMax. For max = 200, an hour dot has radius 4, a minute
     * dot radius 2, the text size is about 16.7 and the hand half-width is 2.5 (with halfMax 100).
     */
    private class Ratio{
        private final int hour=50;
        private final int minute=100;
        private final int number=12;
        private final float pinWidth=0.025f;
        private final float pinTail=0.15f;
    }

    private void UpdateClockData(ClockData data) throws IllegalArgumentException {
        try {
            this.data.setWidth(data.getWidth());
            this.data.setHeight(data.getHeight());
            this.data.setShade(data.getShade());
            this.data.setOpacity(data.getOpacity());

            this.data.setShowBg(data.getShowBg());
            this.data.setBgColor(data.getBgColor());

            this.data.setShowHourScale(data.getShowHourScale());
            this.data.setScaleHourColor(data.getScaleHourColor());

            this.data.setShowMinScale(data.getShowMinScale());
            this.data.setScaleMinColor(data.getScaleMinColor());

            this.data.setScaleStyle(data.getScaleStyle());
            this.data.setShowScaleNum(data.getShowScaleNum());

            this.data.setPinStyle(data.getPinStyle());

            this.data.setPinHourColor(data.getPinHourColor());
            this.data.setPinMinColor(data.getPinMinColor());
            this.data.setPinSecColor(data.getPinSecColor());
            this.data.setShowSecond(data.getShowSecond());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.d("analogclock", "The incoming parameters error !");
        }
    }

    /**
     * The background is drawn before the 0.98 scale so it fills the view, while ticks and hands
     * sit slightly inside it. save/restore undoes both the centering and the scaling.
     */
    private void Clock() {
        InitCanvas();
        canvas.save();
        if (this.data.getShowBg()) {
            DrawBackground();
        }
        canvas.scale(0.98f, 0.98f);
        DrawScale();
        DrawClockPin();
        canvas.restore();
    }

    private void InitCanvas() throws ArithmeticException {
        try{
            // All drawing happens in a max x max square centered on the origin, then is stretched
            // to the real size. For 200x100: max 200, halfMax 100, origin (100,50), scale (1,
            // 0.5).
            max = Math.max(this.data.getWidth(), this.data.getHeight());
            halfMax = max / 2;
            this.canvas.translate(this.data.getWidth() / 2, this.data.getHeight() / 2);
            this.canvas.scale(this.data.getWidth() / max, this.data.getHeight() / max);
        }catch (ArithmeticException e){
            Log.d("analogclock", "Failed when initialization canvas !");
            e.printStackTrace();
        }
    }

    /**
     * This is the background of the clock face,
     * there are two processing according to the shade of the clock
     * filled the background using bgColor
     */
    private void DrawBackground() {
        paint.setColor(GetAlphaColor(data.getBgColor()));
        paint.setStyle(Paint.Style.FILL);
       // Shade 0 is a circle and shade 1 a rounded square with corner radius max/4. Other values
       // draw no background.
       switch(data.getShade()){
           case 0:
               canvas.drawCircle(0, 0, halfMax, paint);
               break;
           case 1:
               RectF rect = new RectF();
               rect.left = -halfMax;
               rect.top = -halfMax;
               rect.right = halfMax;
               rect.bottom = halfMax;
               canvas.drawRoundRect(rect, max * 0.25f, max * 0.25f, paint);
               break;
           default:
               Log.d("analogclock","Unknow background shade!");
       }
    }

    /**
     * Drawing scales in rounds, drawing the number using DrawScaleNumber ,which is for fixing the number.
     *first of all, Determine if it on the hour based on the value of index,
     * Then according to the different options choose to draw hour ticks,minute ticks or number scales.
     */
    private void DrawScale() {
        canvas.save();
        // 60 steps of 6 degrees make a full turn. Index 0 lies on the positive x axis, which is
        // the 3 o'clock position.
        for (int index = 0; index < 60; index++) {

            // Every fifth position is an hour mark. It gets the number and/or hour tick and never
            // a minute tick.
            if (index % 5 == 0) {
                paint.setColor(GetAlphaColor(this.data.getScaleHourColor()));
                if (this.data.getShowScaleNum()) {
                    DrawScaleNumber(index);
                }
                if (this.data.getShowHourScale()) {
                    DrawHourScale(index);
                }
            } else {
                if (this.data.getShowMinScale()) {
                    DrawMinuteScale(index);
                }
            }
            canvas.rotate(6);
        }
        canvas.restore();
    }

    /**
     * Drawing all types of clock hands based on the current Time,
     * using function PinByShade to decide which type pins to draw.
     */
    private void DrawClockPin() {
        Date date = new Date();
        int hour = date.getHours();
        int minute = date.getMinutes();
        int second = date.getSeconds();
        // Angles are in degrees and use integer division. At 3:30:40 the hour angle is 90+15+0=105
        // and the minute angle is 180+4=184. Afternoon hours exceed 360, which is the same
        // position.
        hour = hour * 30 + minute / 2 + second / 120;
        minute = minute * 6 + second / 10;
        second *= 6;

        canvas.save();
        // The hands are built along +x, so this turns angle 0 to point at 12 o'clock.
        canvas.rotate(-90);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        PinByShade(halfMax * .55f, hour, JUDGE.PIN_HOUR);
        PinByShade(halfMax * .75f, minute, JUDGE.PIN_MINUTE);
        if (this.data.getShowSecond())
            PinByShade(halfMax * .9f, second, JUDGE.PIN_SECOND);

        canvas.restore();
    }

    /**
     * Drawing all minute ticks in round according to ScaleStyle
     * dots for styles 0 and 2, lines for styles 1 and 3
     * @param index : count from 0 to 59,each value represents a minute tick
     */
    private void DrawMinuteScale(int index) {
        paint.setColor(GetAlphaColor(this.data.getScaleMinColor()));
        switch (this.data.getScaleStyle()) {
            case 0:
            case 2:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(GetPosition(index, JUDGE.ROUND), 0, max / ratio.minute, paint);
                break;
            case 1:
            case 3:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(max / ratio.minute);
                canvas.drawLine(GetPosition(index, JUDGE.START_MINUTE), 0, GetPosition(index, JUDGE.END), 0, paint);
                break;
            default:
                Log.d("analogclock","Unknow minutes tick style!");
        }
    }

    /**
     * Drawing all hour ticks in round according to ScaleStyle
     * dots for styles 0 and 1, lines for styles 2 and 3
     * @param index : count from 0 to 59,each value represents a minute tick
     */
    private void DrawHourScale(int index) {
        switch (this.data.getScaleStyle()) {
            case 0:
            case 1:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(GetPosition(index, JUDGE.ROUND), 0, max / ratio.hour, paint);
                break;
            case 2:
            case 3:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(max / ratio.hour);
                canvas.drawLine(GetPosition(index, JUDGE.START_HOUR), 0, GetPosition(index,JUDGE.END), 0, paint);
                break;
            default:
                Log.d("analogclock","Unknow hours tick style!");
        }
    }

    /**
     * Draw a number on hour tick。
     * @param index : count from 0 to 59,an increment of 5 represents involves a number,
     * valid numerical range is from 0 to 11.
     */
    private void DrawScaleNumber(int index) {
        // Shifted by 3 because index 0 is at 3 o'clock. Index 0 gives 3, index 45 gives 12, and
        // index 50 gives 13, which wraps to 1.
        int i = index / 5 % 12 + 3;
        i = i > 12 ? (i - 12) : i;
        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(max / ratio.number);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.translate(GetPosition(index, JUDGE.NUMBER), 0);
        // Cancels the rotation DrawScale has accumulated for this index, so the digits stay
        // upright.
        canvas.rotate(index * -6, 0, 0);
        // Offsets the baseline by about a third of the text height so the digit is roughly
        // centered vertically on its point.
        canvas.drawText(String.valueOf(i), 0, (paint.descent() - paint.ascent()) / 3.1f, paint);
        canvas.restore();
    }

    /**
     * A function that receives a color String like #RRGGBB and combines it with
     * the configured opacity to form a color integer.
     * Falls back to white when the string does not match.
     *
     * */
    private int GetAlphaColor(String color) {
        if (color.matches(checkColor)) {
            String rString = color.substring(1, 3);
            String gString = color.substring(3, 5);
            String bString = color.substring(5, 7);
            int r = Integer.parseInt(rString, 16);
            int g = Integer.parseInt(gString, 16);
            int b = Integer.parseInt(bString, 16);
            // Opacity is applied to every color. The default 0.8 gives alpha 204.
            return Color.argb((int) (this.data.getOpacity() * 255), r, g, b);
        } else {
            Log.d("analogclock", "The string of color is not format, use default color!");
            return Color.argb((int) (this.data.getOpacity() * 255), 255, 255, 255);
        }
    }

    /**
     * Calculates the absolute position of the ticks at different positions,
     * which was determined by differentiation and different shapes.
     * */
    private float GetPosition(int index, JUDGE jud) {
        float records = 0;
        switch (jud) {
            case ROUND:
                records = halfMax * 0.93f;
                break;
            case START_HOUR:
                records = halfMax * 0.83f;
                break;
            case START_MINUTE:
                records = halfMax * 0.9f;
                break;
            case END:
                records = halfMax;
                break;
            case NUMBER:
                records = halfMax * 0.7f;
                break;
        }
        // For the rounded-square face, marks follow the square edge rather than a circle. The
        // radius is divided by the cosine of the angle to the nearest axis.
        if (1 == data.getShade()) {

            // This is the angle within the current quarter, folded at 45 degrees. For index 7, 42
            // degrees gives radius/cos(42°), about 1.35 times the radius. For index 10, 60 degrees
            // folds to 30 degrees.
            double d = (index % 15 * (Math.PI / 30));
            if (d >= Math.PI / 4) {
                d = Math.PI / 2 - d;
            }
            records /= (float) Math.cos(d);
            // Positions at or past 36 degrees from an axis are pulled inward so they clear the
            // rounded corners.
            if (d == Math.PI * 0.2)
                records -= (float) (halfMax * 0.04);
            else if (d >= Math.PI * 0.2)
                records -= (float) (halfMax * 0.13);
        }
        return records;
    }

    /**
     * Draw all clock hands(hour,minute,second) for different Styles
     *
     */
    private void PinByShade(float length,int num,JUDGE jud){
        canvas.save();
        Path path=new Path();
        // num is the hand angle in degrees from DrawClockPin. The shape below is drawn pointing
        // along +x and then rotated.
        canvas.rotate(num);
        switch (jud){
            case PIN_HOUR:paint.setColor(GetAlphaColor(this.data.getPinHourColor()));break;
            case PIN_MINUTE:paint.setColor(GetAlphaColor(this.data.getPinMinColor()));break;
            case PIN_SECOND:paint.setColor(GetAlphaColor(this.data.getPinSecColor()));break;
        }
        switch(this.data.getPinStyle()){
            // Style 0 is a diamond with a tail, style 1 a thin triangle, and style 2 a rectangle.
            // An unknown style leaves the path empty, so only the hub is drawn.
            case 0:
                path.moveTo(-halfMax*ratio.pinTail,0);
                path.lineTo( 0,halfMax*ratio.pinWidth);
                path.lineTo( length,0);
                path.lineTo( 0,-halfMax*ratio.pinWidth);
                break;
            case 1:
                path.moveTo(-halfMax*ratio.pinTail,halfMax*ratio.pinWidth);
                path.lineTo( length,0);
                path.lineTo( -halfMax*ratio.pinTail,-halfMax*ratio.pinWidth);
                break;
            case 2:
                path.moveTo( -halfMax*ratio.pinTail,halfMax*ratio.pinWidth);
                path.lineTo( -halfMax*ratio.pinTail,-halfMax*ratio.pinWidth);
                path.lineTo( length,-halfMax*ratio.pinWidth);
                path.lineTo( length,halfMax*ratio.pinWidth);
                break;
            default:
                Log.d("analogclock","Unknown hands style!");
        }
        path.close();
        canvas.drawPath(path,paint);

        // The hub circle is drawn in each hand's color, so the last hand drawn covers the center.
        canvas.drawCircle(0,0,(float)(halfMax*0.05),paint);
        canvas.restore();
    }
}
