/*
 * Enables or disables the WidgetProvider component through PackageManager; state is a
 * component-enabled-state constant, and DONT_KILL_APP keeps the app process running after the
 * change.
 */
package com.talsalor.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class WidgetEnabler {

    public static void widget(Context context, int state) {
        String name = "com.talsalor.widget.WidgetProvider";
        ComponentName componentName = new ComponentName(context, name);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }
}
