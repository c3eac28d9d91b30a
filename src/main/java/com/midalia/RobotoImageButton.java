/*
 * An ImageButton whose attribute constructors pass the view to RobotoTypeface. An ImageButton is
 * not a TextView, so parseAttributes sets nothing, and the one-argument constructor skips the call
 * entirely.
 */
package com.midalia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class RobotoImageButton extends ImageButton {

    public RobotoImageButton(Context context) {
        super(context);
    }

    public RobotoImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        new RobotoTypeface(context, attrs, this);
    }

    public RobotoImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new RobotoTypeface(context, attrs, this);
    }

}
