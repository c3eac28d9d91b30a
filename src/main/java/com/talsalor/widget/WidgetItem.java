/*
 * Holds one piece of text in a public mutable field.
 */
package com.talsalor.widget;

public class WidgetItem {
    public String text;

    public WidgetItem(final String text) {
        this.text = text;
    }
}
