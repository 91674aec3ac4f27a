/*
 * Checks ColorUtils.color on colour texts and opacities, given as a float or as text, and what it
 * falls back to when either can't be used.
 */
package com.zenrera.soda.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorUtilsTest {

    @Test
    public void shorthandColourGetsDoubledDigitsAndTheOpacityAsAlpha() {
        // The shorthand "#abc" becomes aabbcc, and opacity 0.5 gives alpha 0x7f, 127 of 255.
        assertEquals(0x7faabbcc, ColorUtils.color("#abc", "0.5"));
        // Space-separated digits still parse, and an empty opacity keeps the colour opaque.
        assertEquals(0xff123456, ColorUtils.color("12 34 56", ""));
    }

    @Test
    public void unparseableColourOrOpacityFallsBack() {
        assertEquals(Color.BLACK, ColorUtils.color("#zzzzzz", 1f));
        assertEquals(Color.BLACK, ColorUtils.color("#123456", 2f));
        assertEquals(0xff123456, ColorUtils.color("#123456", "not a number"));
    }
}
