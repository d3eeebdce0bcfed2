// Small working replacement for the colour picker library's ColorPickerView: a row of plain
// coloured swatches spread round the hue wheel; a tap on one selects it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    /**
     * Accepted for compatibility: every type is drawn as the same row of swatches.
     */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final int SWATCH_HEIGHT_DP = 40;
    private static final int SWATCH_MARGIN_DP = 2;

    private int selectedColor;
    private Integer[] allColors = new Integer[0];
    private OnColorSelectedListener onColorSelectedListener;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * The selection until a swatch is tapped.
     */
    public void setInitialColor(int color) {
        selectedColor = color;
        updateSelection();
    }

    /**
     * Replaces the swatches with density colours of full saturation and value, at hues
     * i * 360 / density.
     */
    public void setDensity(int density) {
        removeAllViews();
        int count = Math.max(density, 1);
        allColors = new Integer[count];
        float scale = getResources().getDisplayMetrics().density;
        int height = Math.round(SWATCH_HEIGHT_DP * scale);
        int margin = Math.round(SWATCH_MARGIN_DP * scale);
        for (int i = 0; i < count; i++) {
            final int color = Color.HSVToColor(new float[]{i * 360f / count, 1f, 1f});
            allColors[i] = color;
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(color);
                }
            });
            LayoutParams params = new LayoutParams(0, height, 1f);
            params.setMargins(margin, margin, margin, margin);
            addView(swatch, params);
        }
        updateSelection();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return allColors.clone();
    }

    private void selectColor(int color) {
        selectedColor = color;
        updateSelection();
        if (onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(color);
        }
    }

    /**
     * Marks the swatch of the selected colour as selected, and no other.
     */
    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(allColors[i] == selectedColor);
        }
    }
}
