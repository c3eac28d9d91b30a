/*
 * Replacement for the Welratec dialog builder: an AlertDialog.Builder whose view is the library's
 * layout welratec_dialog_layout, with a coloured title, a coloured divider under it and a custom
 * view in its customPanel; the title bar is hidden when no title was set.
 */
package com.welratec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WelratecDialogBuilder extends AlertDialog.Builder {

    private final View dialogView;
    private final TextView title;
    private final View divider;

    public WelratecDialogBuilder(Context context) {
        super(context);
        dialogView = View.inflate(context, R.layout.welratec_dialog_layout, null);
        setView(dialogView);
        title = (TextView) dialogView.findViewById(R.id.alertTitle);
        divider = dialogView.findViewById(R.id.titleDivider);
    }

    @Override
    public WelratecDialogBuilder setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public WelratecDialogBuilder setTitleColor(String colorString) {
        title.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public WelratecDialogBuilder setDividerColor(String colorString) {
        divider.setBackgroundColor(Color.parseColor(colorString));
        return this;
    }

    public WelratecDialogBuilder setCustomView(View view) {
        ((ViewGroup) dialogView.findViewById(R.id.customPanel)).addView(view);
        return this;
    }

    @Override
    public AlertDialog show() {
        if (TextUtils.isEmpty(title.getText())) {
            dialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }
        return super.show();
    }
}
