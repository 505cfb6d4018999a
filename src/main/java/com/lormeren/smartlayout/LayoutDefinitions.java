package com.lormeren.smartlayout;

import android.util.SparseArray;

/**
 * The sizes a view asks for in its {@code override} attribute, keyed by the ids of
 * {@link R.id} (width, height, margin*, padding*, textSize). Each value is a percentage of the
 * screen width, so a layout keeps its proportions on every screen.
 * <p>
 * The attribute lists {@code name:value} pairs separated by {@code ;}, for example
 * {@code override="width:40;height:12;marginTop:2;textSize:5"}.
 */
public class LayoutDefinitions {
    private final SparseArray<Float> values = new SparseArray<>();

    static LayoutDefinitions parse(String override) {
        LayoutDefinitions definitions = new LayoutDefinitions();
        // A view without the attribute gets empty definitions, and the apply methods then change
        // nothing.
        if (override == null)
            return definitions;

        // A pair without exactly one colon is skipped. A value that is not a number makes
        // parseFloat throw NumberFormatException, which ends the whole parse.
        for (String pair : override.split(";")) {
            String[] nameValue = pair.split(":");
            if (nameValue.length != 2)
                continue;
            int id = idOf(nameValue[0].trim());
            // A name given twice keeps its last value, because put replaces the earlier one.
            if (id != 0)
                definitions.values.put(id, Float.parseFloat(nameValue[1].trim()));
        }
        return definitions;
    }

    private static int idOf(String name) {
        switch (name) {
            case "width": return R.id.width;
            case "height": return R.id.height;
            case "margin": return R.id.margin;
            case "marginLeft": return R.id.marginLeft;
            case "marginTop": return R.id.marginTop;
            case "marginRight": return R.id.marginRight;
            case "marginBottom": return R.id.marginBottom;
            case "padding": return R.id.padding;
            case "paddingLeft": return R.id.paddingLeft;
            case "paddingTop": return R.id.paddingTop;
            case "paddingRight": return R.id.paddingRight;
            case "paddingBottom": return R.id.paddingBottom;
            case "textSize": return R.id.textSize;
            // 0 is never a valid resource id, so it marks an unknown name, which is then dropped.
            default: return 0;
        }
    }

    public boolean has(int id) {
        return values.indexOfKey(id) >= 0;
    }

    /**
     * The value for id in pixels of a screen screenWidth pixels wide; the more specific id wins
     * over the general one (marginLeft over margin).
     */
    public int pixels(int id, int generalId, int screenWidth, int current) {
        // The specific id falls back to the general one. For width, height and textSize, callers
        // pass the same id twice.
        Float percent = values.get(id, values.get(generalId));
        if (percent == null)
            return current;
        // For example, 5 on a 720-pixel-wide screen gives round(5 * 720 / 100) = 36 pixels.
        return Math.round(percent * screenWidth / 100f);
    }

    public boolean isEmpty() {
        return values.size() == 0;
    }
}
