/*
 * Holds the two broadcast action strings shared by the widget provider and receiver.
 */
package com.talsalor.widget;

public class WidgetUtils {

    public static final String WIDGET_UPDATE_ACTION = "com.talsalor.intent.action.UPDATE_WIDGET";
    public static final String WIDGET_CLICK = "com.talsalor.widget.WIDGET_CLICK";

}
