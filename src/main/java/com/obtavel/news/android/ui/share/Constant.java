/*
 * Shared string keys and placeholder app identifiers used by the sharing screens.
 */
package com.obtavel.news.android.ui.share;

public class Constant {
    public static final String WX_APPID = "YOUR_WX_APP_ID";
    public static final String WX_PACKAGE = "com.tencent.mm";
    
    public static final String SEND_IS_TIMELINE = "send_is_timeline";
}
