/*
 * Colours the navigation bar once per creation from the theme's colorBackground, which is read
 * through a TypedArray that is recycled right away.
 */
package com.meizu.flyme.toolbox.activity;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;

import com.meizu.flyme.toolbox.util.NavigationBarWrapper;

import flyme.support.v7.app.AppCompatActivity;

/**
 * Base of the plain, non-tool screens: the navigation bar takes the colour of the theme's window
 * background, with dark icons when that colour is near white.
 */
public class NaviBarAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so when the activity is recreated with another theme, the bar is
        // coloured again.
        NavigationBarWrapper.applyNavigationBarColor(this, getThemeBackgroundColor());
    }

    /**
     * The theme's android:colorBackground; white when the theme has none.
     */
    private int getThemeBackgroundColor() {
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        try {
            return a.getColor(0, Color.WHITE);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading the colour
            // throws.
            a.recycle();
        }
    }
}
