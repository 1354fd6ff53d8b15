package cn.mivavan.www.analogclock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;
import com.dordador.contract.model.EffectType;
import com.dordador.contract.model.Program;
import com.dordador.contract.model.Source;
import com.dordador.contract.model.XXAnimation;

import java.io.Serializable;

/**
 * 这个类是数据类，是Source类的子类，专门为此节目提供所需要的参数。配置完成后，将ClockData传个DrawClock。这里对外提供设置每一个参数的接口。
 * <br>
 * Class ClockData is subclass of Source class. This class give a parameters for DrawClock class.
 * <br>
 * During configuration,you can pass the ClockData to the DrawClock(Context, ClockData) constructor to configure the clock.
 * In addition,there are interfaces which can set each of parameters separately.
 *
 */

public class ClockData extends Source implements Serializable {

    /**
     * Fixed serial form identifier; changing it makes previously serialized ClockData objects
     * unreadable.
     */
    private static final long serialVersionUID = 4128469606738688266L;
    //背景的形状，0 为圆形，1 为圆角矩形
    public int shade = 1;

    //背景的透明度，范围为 [0,1]
    public float opacity = 0.8f;

    //是否显示背景，true 为显示，false 为不显示
    public boolean showBg = true;

    //背景颜色
    public String bgColor = "#0000FF";

    //是否显示刻度 true为显示，fasle为不显示
    public boolean showHourScale = true;

    //时刻度颜色
    public String scaleHourColor = "#FF0000";

    //是否显示分钟 true 为显示，false 为不显示
    public boolean showMinScale = true;

    //分钟刻度颜色
    public String scaleMinColor = "#00FF00";

    // 刻度的样式，0 为时间点，分钟圆点，1 为时点圆点，分钟短线，2 为时点短线，分钟圆点，3 为实线刻度
    public int scaleStyle = 0;

    //是否显示数字刻度 true 为显示，false 为不显示
    public boolean showScaleNum = true;

    // 指针的样式，0 为箭头，1为细线指针，2为宽线指针
    public int pinStyle = 0;

    //时针颜色
    public String pinHourColor = "#FF0000";

    //分针颜色
    public String pinMinColor = "#00FF00";

    //秒针颜色
    public String pinSecColor = "#FFFF00";

    // 是否显示秒针 true为显示，false为不显示
    public boolean showSecond = true;

    /**
     * Runtime view only; it is kept out of JSON, and clear() resets it so the next show() builds a
     * new view.
     */
    @JsonIgnore
    public DrawClock clockView;

    /**
     * set the width of clock
     * @param width single is px
     */
    public void setWidth(int width) throws NumberFormatException {
        try {
            this.width = width;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the width of clock
     */
    public int getWidth(){
        return this.width;
    }

    /**
     * set the height of clock
     * @param height single is px
     */
    public void setHeight(int height) throws NumberFormatException {
        try {
            this.height = height;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * get the height of clock
     */
    public int getHeight(){
        return this.height;
    }

    /**
     * set the form of clock
     * @param shade : 0 is circle ,1 is rounded rectangle
     */
    public void setShade(int shade) throws NumberFormatException {
        try {
            this.shade = shade;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * get the form of clock
     */
    public int getShade(){
        return this.shade;
    }

    /**
     * set the opacity of clock
     * @param opacity : In the range [0,1]
     */
    public void setOpacity(float opacity) throws NumberFormatException {
        try {
            this.opacity = opacity;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * get the opacity of clock
     */
    public float getOpacity(){
        return this.opacity;
    }

    /**
     * set whether to show background
     * @param showBg : true is to show background,false is hide background
     */
    public void setShowBg(boolean showBg) throws IllegalArgumentException {
        try {
            this.showBg = showBg;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * get whether to show background
     */
    public boolean getShowBg(){
        return this.showBg;
    }

    /**
     * set the color of background
     * @param bgColor :the string like #FF0000
     *
     */
    public void setBgColor(String bgColor) throws IllegalArgumentException {
        try {
            this.bgColor = bgColor;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * get the color of background
     */
    public String getBgColor(){
        return this.bgColor;
    }

    /**
     * set whether to show hour ticks
     * @param showHourScale : true is to show hour ticks,false is hide hour ticks
     */
    public void setShowHourScale(boolean showHourScale) throws IllegalArgumentException {
        try {
            this.showHourScale = showHourScale;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * get whether to show hour ticks
     */
    public boolean getShowHourScale(){
        return this.showHourScale;
    }

    /**
     * The specific color of hour ticks
     * @param scaleHourColor : the string like #FF0000
     *
     */
    public void setScaleHourColor(String scaleHourColor) throws IllegalArgumentException {
        try {
            this.scaleHourColor = scaleHourColor;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * get the color of scale hour ticks
     */
    public String getScaleHourColor(){
        return this.scaleHourColor;
    }

    /**
     * set whether to show minute ticks
     * @param showMinScale : true is to show minute ticks,false is hide minute ticks
     */
    public void setShowMinScale(boolean showMinScale) throws IllegalArgumentException {
        try {
            this.showMinScale = showMinScale;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * get whether to show minute ticks
     */
    public boolean getShowMinScale(){
        return this.showMinScale;
    }

    /**
     * set the specific color of minute ticks
     * @param scaleMinColor : the string like #FF0000
     *
     */
    public void setScaleMinColor(String scaleMinColor) throws IllegalArgumentException {
        try {
            this.scaleMinColor = scaleMinColor;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the color of minute ticks
     */
    public String getScaleMinColor(){
        return this.scaleMinColor;
    }

    /**
     * set the style of scale
     * @param scaleStyle :0 is dots for hours and minutes，1 is dots for hours and lines for minutes，2 is lines for hours and dots for minutes，3 is lines for hours and minutes
     *
     */
    public void setScaleStyle(int scaleStyle) throws NumberFormatException {
        try {
            this.scaleStyle = scaleStyle;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     *get the style of scale
     */
    public int getScaleStyle(){
        return this.scaleStyle;
    }

    /**
     * set whether to show number scale
     * @param showScaleNum : true is to show number scale,false is hide number scale
     */
    public void setShowScaleNum(boolean showScaleNum) throws IllegalArgumentException {
        try {
            this.showScaleNum = showScaleNum;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * get whether to show the number scale
     */
    public boolean getShowScaleNum(){
        return this.showScaleNum;
    }

    /**
     * set the pin style
     * @param pinStyle :0 is the arrow-shaped hands，1 is the hands show as a thin line，2 is the hands show as a wide line
     */
    public void setPinStyle(int pinStyle) throws NumberFormatException {
        try {
            this.pinStyle = pinStyle;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * get the pin style
     */
    public int getPinStyle(){
        return this.pinStyle;
    }

    /**
     * set the color of hour hand
     * @param pinHourColor : the string like #FF0000
     */
    public void setPinHourColor(String pinHourColor) throws IllegalArgumentException {
        try {
            this.pinHourColor = pinHourColor;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * get the color of hour hand
     */
    public String getPinHourColor(){
        return this.pinHourColor;
    }

    /**
     * set the color of minute hand
     * @param pinMinColor : the string like #FF0000
     */
    public void setPinMinColor(String pinMinColor) throws IllegalArgumentException {
        try {
            this.pinMinColor = pinMinColor;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the color of minute hand
     */
    public String getPinMinColor(){
        return this.pinMinColor;
    }

    /**
     * set the color of second hand
     * @param pinSecColor : the string like #FF0000
     */
    public void setPinSecColor(String pinSecColor) throws IllegalArgumentException {
        try {
            this.pinSecColor = pinSecColor;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     *get the color of second hand
     */
    public String getPinSecColor(){
        return this.pinSecColor;
    }

    /**
     * set whether to show second hand
     * @param showSecond : true is to show second hand,false is hide second hand
     */
    public void setShowSecond(boolean showSecond) throws IllegalArgumentException {
        try {
            this.showSecond = showSecond;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * get whether to show the second hand
     */
    public boolean getShowSecond(){
        return this.showSecond;
    }

    /**
     * Nothing to prepare: the clock is drawn entirely from the fields above.
     */
    @Override
    public void prepare(Context context) {

    }

    /**
     * There are no files to fetch for this source, so the download always reports success.
     */
    @Override
    public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize, long downloadedSize, Program program, String resId){
        return true;
    }

    @Override
    @SuppressLint("InlinedApi")
    public void show(Context context) {
        // Any failure here is logged under the player tag and swallowed, so one broken clock does
        // not stop playback.
        try {
            // The view is reused across repeated show() calls until clear() drops it, so its
            // settings are copied only once, at creation.
            if (clockView == null) {
                clockView = new DrawClock(context, this);
            }
            // The clock is drawn in a software layer with a transparent drawing cache, which is
            // what the entry animation below acts on.
            clockView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            clockView.setDrawingCacheEnabled(true);
            clockView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
            // The entry effect is started before the view is added to the layer, using the
            // configured effect and time span.
            XXAnimation.animation(this, clockView, this.entryEffect, true, this.entryEffectTimeSpan);
            // The view is placed at absolute coordinates, with its size taken from the inherited
            // width and height.
            layerLayout.addView(clockView, new AbsoluteLayout.LayoutParams(width, height, left, top));
        } catch (Exception e) {
            Log.w("PlayerCore", e.toString());
        }
    }

    @Override
    public void remove() {
        try {
            // Removing only detaches the view; it is kept so show() can add it again.
            if (clockView != null) {
                layerLayout.removeView(clockView);
            }
        } catch (Exception e) {
            Log.w("PlayerCore", e.toString());
        }
    }

    @Override
    public void finish() {
        try {
            if (clockView != null) {
                // With a real exit effect of positive length, removal is left to the animation.
                // Otherwise the view is removed and released at once.
                if (exitEffect != null && exitEffect != EffectType.None && exitEffectTimeSpan > 0) {
                    XXAnimation.animation(this, clockView, this.exitEffect, false, this.exitEffectTimeSpan);
                } else {
                    layerLayout.removeView(clockView);
                    clear();
                }
            }
        } catch (Exception e) {
            Log.w("PlayerCore", e.toString());
        }
    }

    /**
     * Releases the drawing cache and drops the view. A later show() will construct a new DrawClock
     * from the current fields.
     */
    @Override
    public void clear() {
        try {
            if (clockView != null) {
                clockView.destroyDrawingCache();
                clockView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("PlayerCore", e.toString());
        }
    }
}
