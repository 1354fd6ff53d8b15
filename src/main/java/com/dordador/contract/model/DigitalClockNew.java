/*
 * Draws a clock from one picture per glyph instead of from text. show() clears the layer, creates
 * a Handler on the calling thread, decides whether the month's leading zero is shown, then builds
 * three rows of ImageViews (date, weekday, time) keyed by role names in imageViewMap. A Timer then
 * fires every second, and each tick is passed through the handler to read the current time into a
 * DataTool and point every ImageView at the picture for its glyph. Glyph names map to resource ids
 * through nameAndId, built from arrayPics, and finish() cancels the timer and takes the rows down.
 * createStyle needs context set and runs getNameAndIdMap before createLayout, which must come
 * before any ImageView is added.
 */
package com.dordador.contract.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;
import com.dordador.addtools.DataTool;
import com.dordador.addtools.WH;
import com.dordador.dataStorage.DataStorage;
import com.dordador.util.Servant;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The public fields are the clock's settings and are mapped by JSON. Fields marked JsonIgnore hold
 * runtime views, maps, timer and handler, so they are left out of that mapping.
 */
public class DigitalClockNew extends Source implements Serializable {
    private static final long serialVersionUID = 172237393557050519L;
    public static String TAG = "TAG_DigitalClockNew";
    public int timezone;
    public boolean month;
    public boolean day;
    public boolean fullYear;
    public boolean year;
    public boolean multiline;

    public boolean min;
    public int fontSize;
    public int iPicCount;
    public boolean sec;
    public boolean AmPm;
    public boolean hour12;
    public boolean weekly;
    /**
     * Each entry pairs a glyph name with a resource id. getPathByName later looks up whatever
     * string DataTool returns for a slot, so the picture for that string must appear here under
     * that exact name.
     */
    public ArrayList<com.dordador.addtools.ArrayPics> arrayPics;
    /**
     * Picks one of the fourteen layouts in createDateStyle (0 to 13). Any other value adds no date
     * views, but the weekday and time rows are still built.
     */
    public int dateStyle;
    /**
     * 0 always shows the hour's tens digit. 1 hides it while it is "0".
     */
    public int timeStyle;
    public boolean hour;

    boolean flag = true;
    boolean iExist;

    int imageHeight = 0;
    int imageWidth = 0;

    @JsonIgnore
    DataTool dataTool;
    @JsonIgnore
    Map<String, String> nameAndId;
    @JsonIgnore
    LinearLayout linearLayout;
    @JsonIgnore
    LinearLayout firstLayout;
    @JsonIgnore
    LinearLayout secondLayout;
    @JsonIgnore
    LinearLayout thirdLayout;
    /**
     * Keys are role names such as "MonthFirst" or "maohao", so each role has at most one view. The
     * on-screen order comes from the order of addView calls, not from this HashMap's iteration
     * order.
     */
    @JsonIgnore
    Map<String, ImageView> imageViewMap = new HashMap<>();
    /**
     * Holds picture sizes per glyph group. addImageWH keeps the first size measured for a group
     * and ignores later ones.
     */
    @JsonIgnore
    private Map<String, WH> imageWHs = new HashMap<>();

    @JsonIgnore
    private Timer timer;
    @JsonIgnore
    public Context context;
    @JsonIgnore
    Handler handler;

    /**
     * True for the zero-padded date styles, as set by setIsShowFirst. It makes the month's tens
     * digit stay visible even when it is "0".
     */
    boolean isShowMonthFirst = false;

    //------------------------------数据处理/转移/解析--------------------------------------
    @JsonIgnore
    public Map<String, String> getNameAndIdMap() {

        // A new map is made on every call, so nameAndId is never null after this line, even when
        // the method returns null. createStyle therefore checks the field's size rather than the
        // return value.
        nameAndId = new HashMap<String, String>();
        if (arrayPics != null && arrayPics.size() > 0) {
            for (com.dordador.addtools.ArrayPics list : arrayPics) {
                String name = list.name;
                String id = list.id;
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                    // Only one representative glyph per group is measured: "0" for digits, "SUN"
                    // for weekdays and "PM" for AM/PM. YEAR, MONTH and DAY share "ymd", so
                    // whichever comes first in arrayPics sets that size. Every other valid name is
                    // only mapped, not measured.
                    switch (name) {
                        case "0":
                            addImageWH("num", id);
                            break;
                        case "xiegang":
                            addImageWH("xg", id);
                            break;
                        case "hengxian":
                            addImageWH("hx", id);
                            break;
                        case "YEAR":
                            addImageWH("ymd", id);
                            break;
                        case "MONTH":
                            addImageWH("ymd", id);
                            break;
                        case "DAY":
                            addImageWH("ymd", id);
                            break;
                        case "SUN":
                            addImageWH("weak", id);
                            break;
                        case "PM":
                            addImageWH("ap", id);
                            break;
                        case "maohao":
                            addImageWH("mh", id);
                            break;
                    }
                    // If a name appears twice, the later id replaces the earlier one.
                    nameAndId.put(name, id);
                } else {
                    Log.i(TAG, "arrayPics存在错误数据");
                }
            }
            return nameAndId;
        } else {
            Log.i(TAG, "arrayPics为空");
            return null;
        }
    }

    /**
     * Resolves a glyph name to a file path in two steps: name to id through nameAndId, then id to
     * the stored resource path, with the saved-file fallback in backUpPath. Returns null when the
     * name is unmapped or neither source gives a path.
     */
    private String getPathByName(String name) {
        String path = null;
        if (nameAndId.containsKey(name)) {
            String id = nameAndId.get(name);
            String oldPath = DataStorage.getDataStorage(context).getResourceStatus(id).getresource_path();
            String newPath = backUpPath(oldPath, id);
            if (!TextUtils.isEmpty(newPath)) {
                path = newPath;
            } else {
                path = null;
                Log.i(TAG, name + "的path有误," + "当前id为" + id);
            }
        } else {
            path = null;
            Log.i("TAG", "arrayPics不存在" + name);
        }
        return path;
    }

    //--------------------------------布局创建---------------------------------------------------
    public void createStyle() {
        getNameAndIdMap();
        // With no usable glyphs, no layout or views are built. The timer started by show still
        // ticks, but it only updates views already in imageViewMap.
        if (nameAndId == null || nameAndId.size() == 0) return;
        createLayout();
        createDateStyle(dateStyle);

        // These counts are only logged and do not affect the layout.
        int count = layerLayout.getChildCount();
        int count2 = linearLayout.getChildCount();
        int count3 = firstLayout.getChildCount();
        int count4 = secondLayout.getChildCount();
        int count5 = thirdLayout.getChildCount();
        Log.i("TAG", "总布局：" + count + "内部局" + count2 + "第一" + count3 + "第二" + count4 + "第三" + count5);
    }

    // 分隔符: 0=年月日, 1=斜杠, 2=横线, 3=无; 顺序: 0=月在前, 1=日在前
    private void createDateStyle(int dateStyle) {
        // Each case adds the date views to row 1 in reading order. For example, 4 calls
        // addMonthView(1,1,1), which gives day, slash, month, slash, and then addYearView(3) adds
        // the year with no separator, matching 25/5/1995. Styles that differ only by a leading
        // zero build the same views, and setIsShowFirst tells them apart.
        switch (dateStyle) {
            case 0:
                Log.i(TAG, "DateStyle:1995年05月25日");
                addYearView(0);
                addMonthView(0, 0, 0);
                break;
            case 1:
                Log.i(TAG, "DateStyle:1995年5月25日");
                addYearView(0);
                addMonthView(0, 0, 0);
                break;
            case 2:
                Log.i(TAG, "DateStyle:5/25/1995");
                addMonthView(0, 1, 1);
                addYearView(3);
                break;
            case 3:
                Log.i(TAG, "DateStyle:05/25/1995");
                addMonthView(0, 1, 1);
                addYearView(3);
                break;
            case 4:
                Log.i(TAG, "DateStyle:25/5/1995");
                addMonthView(1, 1, 1);
                addYearView(3);
                break;
            case 5:
                Log.i(TAG, "DateStyle:25/05/1995");
                addMonthView(1, 1, 1);
                addYearView(3);
                break;
            case 6:
                Log.i(TAG, "DateStyle:1995/2/25");
                addYearView(1);
                addMonthView(0, 1, 3);
                break;
            case 7:
                Log.i(TAG, "DateStyle:1995/02/25");
                addYearView(1);
                addMonthView(0, 1, 3);
                break;
            case 8:
                Log.i(TAG, "DateStyle:2-25-1995");
                addMonthView(0, 2, 2);
                addYearView(3);
                break;
            case 9:
                Log.i(TAG, "DateStyle:02-25-1995");
                addMonthView(0, 2, 2);
                addYearView(3);
                break;
            case 10:
                Log.i(TAG, "DateStyle:25-2-1995");
                addMonthView(1, 2, 2);
                addYearView(3);
                break;
            case 11:
                Log.i(TAG, "DateStyle:25-02-1995");
                addMonthView(1, 2, 2);
                addYearView(3);
                break;
            case 12:
                Log.i(TAG, "DateStyle:1995-2-25");
                addYearView(2);
                addMonthView(0, 2, 3);
                break;
            case 13:
                Log.i(TAG, "DateStyle:1995-02-25");
                addYearView(2);
                addMonthView(0, 2, 3);
                break;
        }
        // The weekday and time views are added after the date case, so they are built for every
        // dateStyle.
        addWeekView();
        addHoursView();
    }

    /**
     * Separator 0 is the year glyph, 1 a slash and 2 a dash. Any other value, such as 3 for a
     * trailing year, adds nothing. Without fullYear only "YearThird" and "YearFourth" are created,
     * so only two year digits are shown.
     */
    private void addYearView(int separator) {
        if (year) {
            if (fullYear) {
                imageViewMap.put("YearFirst", createNewImageView(1, null));
                imageViewMap.put("YearSecond", createNewImageView(1, null));
                imageViewMap.put("YearThird", createNewImageView(1, null));
                imageViewMap.put("YearFourth", createNewImageView(1, null));
                if (separator == 0) {
                    imageViewMap.put("YEAR", createNewImageView(1, imageWHs.get("ymd")));
                } else if (separator == 1) {
                    imageViewMap.put("yearxiegang", createNewImageView(1, imageWHs.get("xg")));
                } else if (separator == 2) {
                    imageViewMap.put("yearhengxian", createNewImageView(1, imageWHs.get("hx")));
                }
            } else {
                imageViewMap.put("YearThird", createNewImageView(1, null));
                imageViewMap.put("YearFourth", createNewImageView(1, null));
                if (separator == 0) {
                    imageViewMap.put("YEAR", createNewImageView(1, imageWHs.get("ymd")));
                } else if (separator == 1) {
                    imageViewMap.put("yearxiegang", createNewImageView(1, imageWHs.get("xg")));
                } else if (separator == 2) {
                    imageViewMap.put("yearhengxian", createNewImageView(1, imageWHs.get("hx")));
                }
            }
        }
    }

    /**
     * monthYear 0 puts the month before the day and 1 puts the day first. Day views are created
     * only inside the month branch, so with month false no day is shown even if day is true.
     */
    private void addMonthView(int monthYear, int monthSeparator, int daySeparator) {
        if (month) {

            switch (monthYear) {
                case 0:
                    imageViewMap.put("MonthFirst", createNewImageView(1, null));
                    imageViewMap.put("MonthSecond", createNewImageView(1, null));
                    if (monthSeparator == 0) {
                        imageViewMap.put("MONTH", createNewImageView(1, imageWHs.get("ymd")));
                    } else if (monthSeparator == 1) {
                        imageViewMap.put("monthxiegang", createNewImageView(1, imageWHs.get("xg")));
                    } else if (monthSeparator == 2) {
                        imageViewMap.put("monthhengxian", createNewImageView(1, imageWHs.get("hg")));
                    }
                    if (day) {
                        imageViewMap.put("DayFirst", createNewImageView(1, null));
                        imageViewMap.put("DaySecond", createNewImageView(1, null));

                        if (daySeparator == 0) {
                            imageViewMap.put("DAY", createNewImageView(1, imageWHs.get("ymd")));
                        } else if (daySeparator == 1) {
                            imageViewMap.put("dayxiegang", createNewImageView(1, imageWHs.get("xg")));
                        } else if (daySeparator == 2) {
                            imageViewMap.put("dayhengxian", createNewImageView(1, imageWHs.get("hx")));
                        }
                    }
                    break;
                case 1:
                    if (day) {
                        imageViewMap.put("DayFirst", createNewImageView(1, null));
                        imageViewMap.put("DaySecond", createNewImageView(1, null));
                        if (daySeparator == 0) {
                            imageViewMap.put("DAY", createNewImageView(1, imageWHs.get("ymd")));
                        } else if (daySeparator == 1) {
                            imageViewMap.put("dayxiegang", createNewImageView(1, imageWHs.get("xg")));
                        } else if (daySeparator == 2) {
                            imageViewMap.put("dayhengxian", createNewImageView(1, imageWHs.get("hx")));
                        }
                    }

                    imageViewMap.put("MonthFirst", createNewImageView(1, null));
                    imageViewMap.put("MonthSecond", createNewImageView(1, null));

                    if (monthSeparator == 0) {
                        imageViewMap.put("MONTH", createNewImageView(1, imageWHs.get("ymd")));
                    } else if (monthSeparator == 1) {
                        imageViewMap.put("monthxiegang", createNewImageView(1, imageWHs.get("xg")));
                    } else if (monthSeparator == 2) {
                        imageViewMap.put("monthhengxian", createNewImageView(1, imageWHs.get("hx")));
                    }
                    break;
            }

        }
    }

    /**
     * The weekday goes alone in row 2 and is measured by the "weak" size taken from the "SUN"
     * picture.
     */
    private void addWeekView() {
        if (weekly) {
            //添加星期的ImageView
            imageViewMap.put("Weak", createNewImageView(2, imageWHs.get("weak")));
        }
    }

    /**
     * The two branches add the same hour, minute and second views. The 12-hour branch also adds
     * "AP" first when AmPm is set, so it sits left of the hour. Seconds are built only when
     * minutes are. Their colon uses the key "MAOHAO" so that it does not replace the minutes'
     * "maohao" entry.
     */
    private void addHoursView() {
        if (hour12) {
            if (AmPm) {
                imageViewMap.put("AP", createNewImageView(3, imageWHs.get("ap")));
            }
            if (hour) {
                imageViewMap.put("HourFirst", createNewImageView(3, null));
                imageViewMap.put("HourSecond", createNewImageView(3, null));
            }
            if (min) {
                imageViewMap.put("maohao", createNewImageView(3, imageWHs.get("mh")));
                imageViewMap.put("MinFirst", createNewImageView(3, null));
                imageViewMap.put("MinSecond", createNewImageView(3, null));
                if (sec) {
                    imageViewMap.put("MAOHAO", createNewImageView(3, imageWHs.get("mh")));
                    imageViewMap.put("SecFirst", createNewImageView(3, null));
                    imageViewMap.put("SecSecond", createNewImageView(3, null));
                }
            }
        } else {
            if (hour) {
                imageViewMap.put("HourFirst", createNewImageView(3, null));
                imageViewMap.put("HourSecond", createNewImageView(3, null));
            }
            if (min) {
                imageViewMap.put("maohao", createNewImageView(3, imageWHs.get("mh")));

                imageViewMap.put("MinFirst", createNewImageView(3, null));
                imageViewMap.put("MinSecond", createNewImageView(3, null));
                if (sec) {
                    imageViewMap.put("MAOHAO", createNewImageView(3, imageWHs.get("mh")));

                    imageViewMap.put("SecFirst", createNewImageView(3, null));
                    imageViewMap.put("SecSecond", createNewImageView(3, null));
                }
            }
        }
    }

    // whichLayer: 1=日期行, 2=星期行, 3=时间行
    private ImageView createNewImageView(int whichLayer, WH wh) {
        // The view is attached to the row chosen by whichLayer. A value other than 1 to 3 returns
        // a view that is in no row. firstLayout, secondLayout and thirdLayout must already exist,
        // so createLayout has to run before this.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        switch (whichLayer) {
            case 1:
                firstLayout.addView(imageView);
                break;
            case 2:
                secondLayout.addView(imageView);
                break;
            case 3:
                thirdLayout.addView(imageView);
                break;
        }

        return imageView;
    }

    /**
     * The container is placed in the inherited layerLayout at the inherited width, height, left
     * and top. Rows that already exist are reused, so a repeat call only resets the orientation.
     * The rows are added as date, weekday, time, which sets their order on screen.
     */
    public void createLayout() {
        Log.i(TAG, "createLayout");
        if (linearLayout == null) {
            linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
            layerLayout.addView(linearLayout);
        }

        //多行布局时纵向排列，否则横向排列
        if (multiline) {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.invalidate();
        } else {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.invalidate();
        }
        //第一布局
        if (firstLayout == null) {
            firstLayout = new LinearLayout(context);
            firstLayout.setOrientation(LinearLayout.HORIZONTAL);
            firstLayout.setGravity(Gravity.CENTER);
            firstLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(firstLayout);
        }
        //第二布局
        if (secondLayout == null) {
            secondLayout = new LinearLayout(context);
            secondLayout.setOrientation(LinearLayout.HORIZONTAL);
            secondLayout.setGravity(Gravity.CENTER);
            secondLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(secondLayout);
        }
        //第三布局
        if (thirdLayout == null) {
            thirdLayout = new LinearLayout(context);
            thirdLayout.setOrientation(LinearLayout.HORIZONTAL);
            thirdLayout.setGravity(Gravity.CENTER);
            thirdLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(thirdLayout);
        }
    }

    //------------------------------------获得数据------------------------------------------------
    private void getDate() {
        // Reads the device's current time in the default time zone.
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, so January becomes 1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // In 12-hour mode Calendar.HOUR runs from 0 to 11; its 0 (noon and midnight) is shown as
        // 12, so 12:30 PM gives hour 12 with amPm "PM".
        int hour = hour12 ? (c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR)) : c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        int week = c.get(Calendar.DAY_OF_WEEK);
        int am_pm = c.get(Calendar.AM_PM);
        String amPm;
        if (am_pm == Calendar.AM) {
            amPm = "AM";
        } else {
            amPm = "PM";
        }
        String strWeek = null;
        switch (week) {
            case Calendar.SUNDAY:
                strWeek = "SUN";
                break;
            case Calendar.MONDAY:
                strWeek = "MON";
                break;
            case Calendar.TUESDAY:
                strWeek = "TUE";
                break;
            case Calendar.WEDNESDAY:
                strWeek = "WED";
                break;
            case Calendar.THURSDAY:
                strWeek = "THU";
                break;
            case Calendar.FRIDAY:
                strWeek = "FRI";
                break;
            case Calendar.SATURDAY:
                strWeek = "SAT";
                break;
        }
        // DataTool is rebuilt on every tick, and setShowImageView reads each slot's glyph name
        // from it.
        dataTool = new DataTool(year, "年", month, "月", day, "日", hour, "：", min, "：", sec, strWeek, amPm);
        Log.i(TAG, "date:" + year + "年" + month + "月" + day + "日;" + hour + ":" + min + ":" + sec + "；周:" + strWeek);
    }

    /**
     * For each slot, the glyph name from DataTool is turned into a path, and the slot's picture is
     * set to it. A slot whose glyph has no path keeps its previous picture.
     */
    private void setShowImageView() {
        Log.i(TAG, "setShowImageView");
        for (Map.Entry<String, ImageView> entry : imageViewMap.entrySet()) {

            String name = entry.getKey();
            String num = dataTool.getDateNum(name);
            String path = getPathByName(num);
            if (path != null) {
                ImageView imageView = entry.getValue();
                // In styles without leading zeros, the month's tens digit is hidden while it is
                // "0" and shown again from October. isShowMonthFirst keeps it visible in the
                // zero-padded styles.
                if (name.equals("MonthFirst")) {
                    if (isShowMonthFirst || !num.equals("0")) {
                        imageView.setVisibility(View.VISIBLE);
                    } else if (!isShowMonthFirst && num.equals("0")) {
                        imageView.setVisibility(View.GONE);
                    }
                }
                // timeStyle 0 always shows the hour's tens digit. timeStyle 1 hides it while it is
                // "0" and shows it again from 10 o'clock.
                if (name.equals("HourFirst")) {
                    if (timeStyle == 0 || !num.equals("0")) {
                        imageView.setVisibility(View.VISIBLE);
                    } else if (timeStyle == 1 && num.equals("0")) {
                        imageView.setVisibility(View.GONE);
                    }
                }
                Log.i(TAG, "setImageByPath:" + name + ",uri=" + path);
                setImageByPath(imageView, path, name);
            } else {
                Log.e(TAG, "name:" + name + "的uri==null");
            }
        }
    }

    /**
     * Measures the picture for one glyph group and records it under optionName. The measured size
     * is padded by 2 pixels each way, so a 40x60 picture is stored as WH(42, 62). An empty path
     * records nothing.
     */
    private void addImageWH(String optionName, String id) {
        String s = DataStorage.getDataStorage(context).getResourceStatus(id).getresource_path();
        String path = backUpPath(s, id);
        Log.i("TAG", "时钟图片path:" + path);
        if (TextUtils.isEmpty(path)) return;
        int height = BitmapFactory.decodeFile(path).getHeight() + 2;
        int width = BitmapFactory.decodeFile(path).getWidth() + 2;
        if (!imageWHs.containsKey(optionName)) {
            Log.i("TAG", "optionName:" + optionName + ";width:" + width + ";height:" + height);
            WH wh = new WH(width, height);
            imageWHs.put(optionName, wh);
        }
    }

    private void setImageByPath(ImageView imageView, String path, String name) {
        imageView.setImageURI(Uri.parse(path));
    }

    private String backUpPath(String oldPath, String id) {
        // The stored resource path wins when it is non-empty. Otherwise the file named by the id
        // in the save folder is used, but only if it exists. Null means neither
        // source gave a path.
        String newPath = null;
        String filesPath = Servant.getSavePathInternal(context);
        File filesFile = new File(filesPath + id);
        if (TextUtils.isEmpty(oldPath)) {
            if (filesFile.exists()) {
                Log.i(TAG, "files有" + id + "的图片");
                newPath = filesPath + id;
            }
        } else {
            newPath = oldPath;
        }
        return newPath;
    }

    @Override
    public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize, long downloadedSize, Program program, String resId) {
        // Each glyph picture is fetched and recorded by its id, as MultiPng does.
        for (com.dordador.addtools.ArrayPics pics : arrayPics) {
            // Stops at the first failed download and returns false, so the remaining pictures are
            // not fetched.
            if (!downloadResource(client, commandId, progressId, context, totalSize, downloadedSize, program, pics.id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * No work is done here. Views and the timer are set up in show and taken down in finish.
     */
    @Override
    public void remove() {

    }

    @Override
    public void prepare(Context context) {

    }

    @Override
    public void show(Context context) {
        // Clearing the layer first removes any earlier content. context must be set before
        // createStyle, because every view is built with it.
        layerLayout.removeAllViews();
        this.context = context;
        Log.i(TAG, "show");
        // A Handler made with no arguments runs on the calling thread's Looper, so view updates
        // happen there and not on the Timer's thread.
        handler = new Handler() {

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                getDate();
                setShowImageView();
            }
        };
        // Has to run before the first tick, because setShowImageView reads isShowMonthFirst.
        setIsShowFirst();
        createStyle();
        // Started last so that the handler and views exist before the first tick.
        startTimer();
    }

    /**
     * dateStyle 0 and the odd styles from 3 to 13 are the zero-padded ones and keep the month's
     * tens digit. For example, 2 sets false, so May is shown as "5" and not "05".
     */
    private void setIsShowFirst() {
        Log.i(TAG, "dateStyle:" + dateStyle);
        Log.i(TAG, "timeStyle:" + timeStyle);
        switch (dateStyle) {
            case 0:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
                isShowMonthFirst = true;
                break;
            default:
                isShowMonthFirst = false;
                break;
        }
    }

    private void startTimer() {
        timer = new Timer();
        // Fires at once and then every 1000 ms. Each run only posts an empty message, and the
        // handler does the work.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    @Override
    public void clear() {

    }

    /**
     * Cancels the timer first so that no new ticks are scheduled, then detaches the container from
     * layerLayout and nulls each row, so the next show builds fresh rows. imageViewMap keeps its
     * entries.
     */
    @Override
    public void finish() {
        Log.i(TAG, "finish");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (imageViewMap != null && imageViewMap.size() >= 0) {
            for (Map.Entry<String, ImageView> entry : imageViewMap.entrySet()) {
                ImageView view = entry.getValue();
                view.destroyDrawingCache();
            }
        }
        if (imageWHs != null) {
            imageWHs.clear();
        }
        if (linearLayout != null) {
            layerLayout.removeView(linearLayout);
            linearLayout.removeAllViews();
            linearLayout = null;
        }
        if (firstLayout != null) {
            firstLayout.removeAllViews();
            firstLayout = null;
        }
        if (secondLayout != null) {
            secondLayout.removeAllViews();
            secondLayout = null;
        }
        if (thirdLayout != null) {
            thirdLayout.removeAllViews();
            thirdLayout = null;
        }
        if (handler != null) {
            handler = null;
        }
    }
}
