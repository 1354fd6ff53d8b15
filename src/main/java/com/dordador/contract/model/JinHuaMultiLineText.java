/*
 * Copy of a JinHuaMultiLineSource's text settings that is turned into JSON for the page.
 */
package com.dordador.contract.model;

public class JinHuaMultiLineText {
    public int speed;

    public String textAlign;

    public float lineHeight;

    public boolean center;

    public int sInterval;

    public String sUrl;

    public int intervalTime;

    public String backgroundColor;

    public String html;

    public String language;

    public int width;

    public int height;

    public JinHuaMultiLineText(JinHuaMultiLineSource source) {
        speed = source.speed;
        lineHeight = source.lineHeight;
        center = source.center;
        html = source.html;
        // At the origin the box is the screen size, for example 1920x1080; elsewhere it is the
        // source's own width and height. The source's screen size must already be set.
        if (source.left == 0 && source.top == 0) {
            width = source.screenWidth;
            height = source.screenHeight;
        } else {
            width = source.width;
            height = source.height;
        }
        textAlign = source.textAlign;
        language = source.language;
        backgroundColor = source.backgroundColor;
        sUrl = source.sUrl;
        sInterval = source.sInterval;
        intervalTime = source.intervalTime;
    }
}
