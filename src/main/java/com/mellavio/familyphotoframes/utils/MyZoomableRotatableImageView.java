/*
 * Gestures drive one matrix through a snapshot: each gesture start copies matrix into savedMatrix
 * and records the start point, distance or angle, and every move rebuilds matrix from savedMatrix
 * plus the whole change since then rather than adding per-event steps. Added layers are placed
 * once, when they first get a size, unless setStartingMatrix has already placed them. Every event
 * the view accepts also goes to the GestureDetector, whose long press leads to the removal dialog.
 */
package com.mellavio.familyphotoframes.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.mellavio.familyphotoframes.R;

/**
 * One layer of the composition. One finger drags it, two fingers pinch to zoom and turn to rotate
 * it. It takes a touch only when the first finger lands on its visible image, so the layers beneath
 * stay reachable. An added layer (a sticker, photo or text) starts centred in its parent and asks
 * on a long press whether to remove it; the main photo is never removed.
 */
public class MyZoomableRotatableImageView extends ImageView {

    private final boolean isAddedLayer;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    /**
     * Once true, onSizeChanged no longer centres the layer, so a later resize keeps the user's
     * placement.
     */
    private boolean placed = false;
    private boolean zooming = false;
    private float startX, startY, startDistance, startAngle;
    private final GestureDetector gestureDetector;

    public MyZoomableRotatableImageView(Context context, boolean isAddedLayer) {
        super(context);
        this.isAddedLayer = isAddedLayer;
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (MyZoomableRotatableImageView.this.isAddedLayer) {
                    askToRemove();
                }
            }
        });
    }

    /**
     * Replaces the current placement and marks the layer placed, so the automatic centring is
     * skipped.
     */
    public void setStartingMatrix(Matrix startingMatrix) {
        matrix.set(startingMatrix);
        placed = true;
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        if (isAddedLayer && !placed && drawable != null) {
            // Worked example: a 200 x 100 drawable in a 1000 x 800 view is moved to (400, 350),
            // putting its centre at the view's centre.
            matrix.setTranslate((w - drawable.getIntrinsicWidth()) / 2f, (h - drawable.getIntrinsicHeight()) / 2f);
            placed = true;
            setImageMatrix(matrix);
        }
    }

    /** True when the point falls on the drawable as the layer's matrix shows it. */
    private boolean isOnImage(float x, float y) {
        Drawable drawable = getDrawable();
        // Mapping the touch back through the inverse matrix puts it in drawable coordinates,
        // whatever the layer's scale or rotation; a matrix that cannot be inverted, such as one
        // scaled to zero, counts as a miss.
        Matrix inverse = new Matrix();
        if (drawable == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0
                && point[0] <= drawable.getIntrinsicWidth() && point[1] <= drawable.getIntrinsicHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnImage(event.getX(), event.getY())) {
                    // Returning false here leaves the whole gesture to the views beneath, and the
                    // GestureDetector never sees it.
                    return false;
                }
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    savedMatrix.set(matrix);
                    startDistance = distance(event);
                    startAngle = angle(event);
                    // Two fingers on the same spot give a distance of 0; zooming stays false then,
                    // so the scale division below never divides by zero.
                    zooming = startDistance > 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Starting from the snapshot each time makes every move absolute: a drag that
                // reports 10 and then 15 px ends 15 px from the start, not 25.
                matrix.set(savedMatrix);
                if (zooming && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // Example: fingers 40 px apart, side by side, that end 80 px apart, one above
                    // the other, give scale 2 and a 90 degree turn, both about the fingers'
                    // midpoint.
                    float scale = distance(event) / startDistance;
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(angle(event) - startAngle, midX, midY);
                } else if (!zooming) {
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture ends with the second finger; a new touch starts the next one.
                savedMatrix.set(matrix);
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of this gesture coming to this view.
        return true;
    }

    private static float distance(MotionEvent event) {
        // Uses pointer indices 0 and 1; both callers call it only with two or more pointers down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Degrees of the line from pointer 0 to pointer 1; screen y grows downward, so a positive
        // change turns the layer clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private void askToRemove() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.deleteWithQuestionMark)
                .setMessage(R.string.deleteViewMessage)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    // Removing the view from its parent drops the layer from the composition;
                    // cancel leaves it in place.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ViewGroup) getParent()).removeView(MyZoomableRotatableImageView.this);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
