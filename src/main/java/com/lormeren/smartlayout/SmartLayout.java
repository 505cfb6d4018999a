/*
 * Turns a view's override attribute into pixel sizes. setupAttributes parses it into
 * LayoutDefinitions while the view is built. Later, applyDefinitions writes padding, width, height
 * and margins, and applyTextSizeDefinitions writes the text size. Each value is a percentage of
 * the current screen width, and a value the definitions lack keeps the view's current one.
 */
package com.lormeren.smartlayout;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sizes views from their {@code override} attribute (see {@link LayoutDefinitions}): the views
 * read it while they are built and apply it once, on their first measure or layout.
 */
public class SmartLayout {

    public static LayoutDefinitions setupAttributes(View view, AttributeSet attrs) {
        if (attrs == null)
            return LayoutDefinitions.parse(null);

        // The TypedArray must be recycled after use; the finally block does so even when parsing
        // throws, as Float.parseFloat does on a value that is not a number.
        TypedArray array = view.getContext().obtainStyledAttributes(attrs, R.styleable.OverrideAttributesAtRuntime);
        try {
            return LayoutDefinitions.parse(array.getString(R.styleable.OverrideAttributesAtRuntime_override));
        } finally {
            array.recycle();
        }
    }

    public static void applyTextSizeDefinitions(TextView view, LayoutDefinitions definitions) {
        // The size is given in raw pixels, so it is not scaled again. For example, textSize:5 on a
        // 1080 px wide screen gives round(5 * 1080 / 100) = 54 px.
        if (definitions != null && definitions.has(R.id.textSize))
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, definitions.pixels(R.id.textSize, R.id.textSize, screenWidth(view), 0));
    }

    public static void applyDefinitions(View view, LayoutDefinitions definitions) {
        if (definitions == null || definitions.isEmpty())
            return;

        int screen = screenWidth(view);

        // Padding is set before the layout params check, so a view that has no params yet still
        // gets its padding.
        view.setPadding(
                definitions.pixels(R.id.paddingLeft, R.id.padding, screen, view.getPaddingLeft()),
                definitions.pixels(R.id.paddingTop, R.id.padding, screen, view.getPaddingTop()),
                definitions.pixels(R.id.paddingRight, R.id.padding, screen, view.getPaddingRight()),
                definitions.pixels(R.id.paddingBottom, R.id.padding, screen, view.getPaddingBottom()));

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            return;

        // Width and height have no general id, so the same id is passed twice; an absent value
        // keeps the current one, including MATCH_PARENT or WRAP_CONTENT.
        params.width = definitions.pixels(R.id.width, R.id.width, screen, params.width);
        params.height = definitions.pixels(R.id.height, R.id.height, screen, params.height);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.setMargins(
                    definitions.pixels(R.id.marginLeft, R.id.margin, screen, margins.leftMargin),
                    definitions.pixels(R.id.marginTop, R.id.margin, screen, margins.topMargin),
                    definitions.pixels(R.id.marginRight, R.id.margin, screen, margins.rightMargin),
                    definitions.pixels(R.id.marginBottom, R.id.margin, screen, margins.bottomMargin));
        }
        // Setting the params again makes the view lay itself out with the changed fields.
        view.setLayoutParams(params);
    }

    private static int screenWidth(View view) {
        return view.getResources().getDisplayMetrics().widthPixels;
    }
}
