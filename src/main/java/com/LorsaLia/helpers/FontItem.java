package com.LorsaLia.helpers;

import android.graphics.Typeface;

/**
 * A font of the font list: its name and its typeface.
 */
public class FontItem {
    public String font;
    public Typeface typeface;

    public FontItem(String font, Typeface typeface) {
        this.font = font;
        this.typeface = typeface;
    }
}
