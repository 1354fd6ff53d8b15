/*
 * Holds a date and time as strings, zero-padding month, day, hour, minute and second to two
 * digits; getDateNum maps a key to one character of those strings, to the weak or ap string, or to
 * a fixed separator token.
 */
package com.dordador.addtools;

public class DataTool{
    /**
     * Every field stays null with the no-argument constructor, so getDateNum then throws on any
     * digit key.
     */
    public String year,yearUnit,month,monthUnit,day,dayUnit,hour,hourUnit,min,minUnit,sec,weak,ap;

    public DataTool() {
    }

    /**
     * Numbers under 10 get a leading zero, so month 7 becomes "07" and hour 14 stays "14"; the
     * year is not padded, and values of 100 or more keep all their digits.
     */
    public DataTool(int year,String yearUnit,int month,String monthUnit,int day,String dayUnit,int hour,String hourUnit,int min,String minUnit,int sec,String weak,String ap
                    ) {
        this.year = ""+year;
        // Concatenating with an empty string turns a null unit or ap into the text "null", while
        // weak is stored unchanged and can stay null.
        this.yearUnit = ""+yearUnit;
        if (month<10){
            this.month = "0"+month;
        }else{
            this.month = ""+month;
        }
        this.monthUnit = ""+monthUnit;
        if (day<10){
            this.day = "0"+day;
        }else{
            this.day = ""+day;
        }
        this.dayUnit = ""+dayUnit;
        if (hour<10){
            this.hour = "0"+hour;
        }else{
            this.hour = ""+hour;
        }
        this.hourUnit = ""+hourUnit;
        if (min<10){
            this.min = "0"+min;
        }else{
            this.min = ""+min;
        }
        this.minUnit = ""+minUnit;
        if (sec<10){
            this.sec = "0"+sec;
        }else{
            this.sec = ""+sec;
        }
        this.weak = weak;
        this.ap = ap+"";
    }
    /**
     * Digit keys read one character by position, so with year 2024 YearThird gives "2" and with
     * month 7 MonthFirst gives "0"; YearFourth needs a year of at least four characters or charAt
     * throws.
     */
    public String getDateNum(String dateType){
        String value = null;
        // A null key throws NullPointerException from the string switch, and a key with no
        // matching case leaves the result null.
        switch (dateType){
            case "YearFirst":
                value = year.charAt(0)+"";
                break;
            case "YearSecond":
                value = year.charAt(1)+"";
                break;
            case "YearThird":
                value = year.charAt(2)+"";
                break;
            case "YearFourth":
                value = year.charAt(3)+"";
                break;
            case "MonthFirst":
                value = month.charAt(0)+"";
                break;
            case "MonthSecond":
                value = month.charAt(1)+"";
                break;
            case "DayFirst":
                value = day.charAt(0)+"";
                break;
            case "DaySecond":
                value = day.charAt(1)+"";
                break;
            case "Weak":
                value = weak;
                break;
            case "HourFirst":
                value = hour.charAt(0)+"";
                break;
            case "HourSecond":
                value = hour.charAt(1)+"";
                break;
            case "MinFirst":
                value = min.charAt(0)+"";
                break;
            case "MinSecond":
                value = min.charAt(1)+"";
                break;
            case "SecFirst":
                value = sec.charAt(0)+"";
                break;
            case "SecSecond":
                value = sec.charAt(1)+"";
                break;
            // Separator and label keys return fixed tokens that do not depend on the stored date,
            // and several keys share one token.
            case "MAOHAO":
                value = "maohao";
                break;
            case "yearxiegang":
                value = "xiegang";
                break;
            case "monthxiegang":
                value = "xiegang";
                break;
            case "dayxiegang":
                value = "xiegang";
                break;
            case "YEAR":
                value = "YEAR";
                break;
            case "MONTH":
                value = "MONTH";
                break;
            case "DAY":
                value = "DAY";
                break;
            case "maohao":
                value = "maohao";
                break;
            case "AP":
                value = ap;
                break;
            case "yearhengxian":
                value = "hengxian";
                break;
            case "monthhengxian":
                value = "hengxian";
                break;
            case "dayhengxian":
                value = "hengxian";
                break;
        }
        return value;
    }

    /**
     * Lists the date fields and units but leaves out weak and ap.
     */
    @Override
    public String toString() {
        return "DataTool{" +
                "year='" + year + '\'' +
                ", yearUnit='" + yearUnit + '\'' +
                ", month='" + month + '\'' +
                ", monthUnit='" + monthUnit + '\'' +
                ", day='" + day + '\'' +
                ", dayUnit='" + dayUnit + '\'' +
                ", hour='" + hour + '\'' +
                ", hourUnit='" + hourUnit + '\'' +
                ", min='" + min + '\'' +
                ", minUnit='" + minUnit + '\'' +
                ", sec='" + sec + '\'' +
                '}';
    }
}
