/*
 * Test helpers: a polling wait that advances Robolectric's main looper, and depth-first searches
 * over a view tree.
 */
package com.talsalor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helpers: background work runs until a condition holds (the main looper's clock going on); a view by its text. */
public final class Ui {

    /**
     * The condition is checked before each pass, so one that already holds returns at once.
     * Otherwise each pass moves the main looper clock 50 ms and sleeps 50 ms of real time so
     * background threads progress, and the wait fails with an AssertionError after about 20
     * seconds.
     */
    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The first view under root showing exactly this text. */
    public static View withText(View root, String text) {
        // The root is tested before its children, and contentEquals compares against any
        // CharSequence, including styled text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** All texts under root, each followed by a newline. */
    public static String texts(View root) {
        // Pre-order: a TextView's own text comes before the texts of views under it.
        StringBuilder b = new StringBuilder(root instanceof TextView ? ((TextView) root).getText() + "\n" : "");
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) b.append(texts(((ViewGroup) root).getChildAt(i)));
        return b.toString();
    }
}
