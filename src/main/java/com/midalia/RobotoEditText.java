/*
 * An EditText whose every constructor applies the font chosen by its layout attributes through
 * RobotoTypeface. Inside the layout editor it skips that step and keeps the platform's default
 * font.
 */
package com.midalia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RobotoEditText extends EditText {

    /**
     * Built from code with no attribute set, so the view gets the default typeface value.
     */
    public RobotoEditText(Context context) {
        super(context);
        if(!isInEditMode()) {
            new RobotoTypeface(context, null, this);
        }
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            new RobotoTypeface(context, attrs, this);
        }
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()) {
            new RobotoTypeface(context, attrs, this);
        }
    }

}
