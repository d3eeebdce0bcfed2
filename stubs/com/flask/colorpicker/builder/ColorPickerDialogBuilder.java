// Small working replacement for the colour picker library's ColorPickerDialogBuilder: builds a
// plain AlertDialog holding a ColorPickerView.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Stores each setting from the chained calls and applies them only in build(), which makes a new
 * ColorPickerView for every dialog. The colours offered are density swatches of evenly spaced hues
 * in a single row, unlike the library, which draws a colour wheel.
 */
public final class ColorPickerDialogBuilder {

    private static final int DEFAULT_DENSITY = 12;
    private static final int PADDING_DP = 16;

    private final Context context;
    private String title;
    private int initialColor;
    private int density = DEFAULT_DENSITY;
    private OnColorSelectedListener onColorSelectedListener;
    private int positiveTextResId;
    private ColorPickerClickListener positiveListener;
    private int negativeTextResId;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /**
     * Accepted but not acted on: the swatches are always a row.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textResId, ColorPickerClickListener listener) {
        this.positiveTextResId = textResId;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        this.negativeTextResId = textResId;
        this.negativeListener = listener;
        return this;
    }

    /**
     * The positive button hands its listener the selected colour (the initial one until a swatch
     * is tapped) and all offered colours.
     */
    public AlertDialog build() {
        final ColorPickerView pickerView = new ColorPickerView(context);
        pickerView.setInitialColor(initialColor);
        pickerView.setDensity(density);
        pickerView.setOnColorSelectedListener(onColorSelectedListener);
        int padding = Math.round(PADDING_DP * context.getResources().getDisplayMetrics().density);
        pickerView.setPadding(padding, padding, padding, padding);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(pickerView);
        if (positiveTextResId != 0) {
            builder.setPositiveButton(positiveTextResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, pickerView.getSelectedColor(),
                                pickerView.getAllColors());
                    }
                }
            });
        }
        if (negativeTextResId != 0) {
            builder.setNegativeButton(negativeTextResId, negativeListener);
        }
        return builder.create();
    }
}
