/*
 * Sets a bundled font from the app's assets on a text view, picked by an integer attribute in the
 * view's layout. A view's constructor builds a RobotoTypeface, which reads the attribute and looks
 * the value up in a cache shared by all views. The font file is loaded only when that value has no
 * cached entry yet, and the typeface is reused after that. Values 0x00 to 0x15 map to font files,
 * and any other value makes the view's constructor throw.
 */
package com.midalia;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class RobotoTypeface {

    /**
     * Used when the layout sets no typeface attribute. 0x02 equals ROBOTO_LIGHT, so an unstyled
     * view gets Roboto-Light.
     */
    private final static int DEFAULT_TYPEFACE = 0x02;

    // available typeSets
    private static final int ROBOTO_THIN = 0x00;
    /**
     * The values run from 0x00 to 0x15 with no gaps, 22 in all, and createTypeface has one case
     * for each.
     */
    private static final int ROBOTO_THIN_ITALIC = 0x01;
    private static final int ROBOTO_LIGHT = 0x02;
    private static final int ROBOTO_LIGHT_ITALIC = 0x03;
    private static final int ROBOTO_REGULAR = 0x04;
    private static final int ROBOTO_ITALIC = 0x05;
    private static final int ROBOTO_MEDIUM = 0x06;
    private static final int ROBOTO_MEDIUM_ITALIC = 0x07;
    private static final int ROBOTO_BOLD = 0x08;
    private static final int ROBOTO_BOLD_ITALIC = 0x09;
    private static final int ROBOTO_BLACK = 0x0A;
    private static final int ROBOTO_BLACK_ITALIC = 0x0B;
    private static final int ROBOTO_CONDENSED = 0x0C;
    private static final int ROBOTO_CONDENSED_ITALIC = 0x0D;
    private static final int ROBOTO_CONDENSED_BOLD = 0x0E;
    private static final int ROBOTO_CONDENSED_BOLD_ITALIC = 0x0F;
    private static final int ROBOTOSLAB_THIN = 0x10;
    private static final int ROBOTOSLAB_LIGHT = 0x11;
    private static final int ROBOTOSLAB_REGULAR = 0x12;
    private static final int ROBOTOSLAB_BOLD = 0x13;
    private static final int ROBOTO_CONDENSED_LIGHT = 0x14;
    private static final int ROBOTO_CONDENSED_LIGHT_ITALIC = 0x15;

    /**
     * Static cache keyed by typeface value and shared by every instance. A font file is read from
     * assets again only when its value has no entry. 0x10 is just the starting capacity, and the
     * array grows past 16 entries.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>(0x10);

    /**
     * Does all of its work during construction. Callers keep no reference to the object, because
     * the typeface is already set on the view.
     */
    public RobotoTypeface(Context context, AttributeSet attrs, View instance) {
        parseAttributes(context, attrs, instance);
    }

    /**
     * On a cache miss it creates the typeface and stores it. If createTypeface throws, nothing is
     * stored and the exception passes up to the view's constructor.
     */
    private Typeface obtainTypeface(Context context, int typefaceValue)
            throws IllegalArgumentException {
        Typeface typeface = mTypefaces.get(typefaceValue);
        if (typeface == null) {
            typeface = createTypeface(context, typefaceValue);
            mTypefaces.put(typefaceValue, typeface);
        }
        return typeface;
    }

    private void parseAttributes(Context context, AttributeSet attrs, View view) {
        // Repeats the edit-mode check so callers that skip it still avoid loading fonts in the
        // layout editor. Only text views take a typeface; an image button has none to set.
        if(!view.isInEditMode() && view instanceof TextView) {
            TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            // Reads index 0 of the RobotoTextView styleable. With null attrs or no value set,
            // DEFAULT_TYPEFACE comes back. The array can be recycled right away because the int
            // has already been copied out.
            int typefaceValue = values.getInt(0, DEFAULT_TYPEFACE);
            values.recycle();
            ((TextView) view).setTypeface(obtainTypeface(context, typefaceValue));
        }
    }

    /**
     * Maps each value to one file under fonts/; for example, 0x0E gives RobotoCondensed-Bold.ttf.
     * Each call loads the asset again, so the cache only helps when this is reached through
     * obtainTypeface.
     */
    private Typeface createTypeface(Context context, int typefaceValue) throws
            IllegalArgumentException {
        Typeface typeface;

        switch (typefaceValue) {
            case ROBOTO_THIN:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                break;
            case ROBOTO_THIN_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-ThinItalic.ttf");
                break;
            case ROBOTO_LIGHT:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                break;
            case ROBOTO_LIGHT_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
                break;
            case ROBOTO_REGULAR:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                break;
            case ROBOTO_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
                break;
            case ROBOTO_MEDIUM:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
                break;
            case ROBOTO_MEDIUM_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-MediumItalic.ttf");
                break;
            case ROBOTO_BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                break;
            case ROBOTO_BOLD_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldItalic.ttf");
                break;
            case ROBOTO_BLACK:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
                break;
            case ROBOTO_BLACK_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BlackItalic.ttf");
                break;
            case ROBOTO_CONDENSED:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
                break;
            case ROBOTO_CONDENSED_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Italic.ttf");
                break;
            case ROBOTO_CONDENSED_BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                break;
            case ROBOTO_CONDENSED_BOLD_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-BoldItalic.ttf");
                break;
            case ROBOTOSLAB_THIN:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Thin.ttf");
                break;
            case ROBOTOSLAB_LIGHT:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
                break;
            case ROBOTOSLAB_REGULAR:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Regular.ttf");
                break;
            case ROBOTOSLAB_BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Bold.ttf");
                break;
            case ROBOTO_CONDENSED_LIGHT:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");
                break;
            case ROBOTO_CONDENSED_LIGHT_ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-LightItalic.ttf");
                break;
            // A value with no case, such as 22 or a negative number, throws instead of falling
            // back to the default. A bad attribute therefore fails when the view is inflated.
            default:
                throw
                        new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceValue);
        }

        return typeface;
    }

}
