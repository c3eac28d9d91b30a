/*
 * An AlertDialog whose window background is set to the purple drawable as soon as it is
 * constructed.
 */
package com.talsalor.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.talsalor.movieroll.R;

public class NiceDialog extends AlertDialog {
    public NiceDialog(Context context) {
        super(context);
        getWindow().getDecorView().setBackgroundResource(R.drawable.bg_purple);
    }
}
