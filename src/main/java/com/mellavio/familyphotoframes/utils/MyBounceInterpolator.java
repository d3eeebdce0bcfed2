/*
 * Starts at 0 since cos 0 is 1, swings above 1 wherever the cosine is negative, and a small
 * amplitude damps it fast: amplitude 0.2 and frequency 20 give about 1 - 0.0067 * 0.41, near
 * 0.997, at time 1.
 */
package com.mellavio.familyphotoframes.utils;

import android.view.animation.Interpolator;

/**
 * A damped oscillation, 1 - e^(-t / amplitude) * cos(frequency * t): it starts at 0 and settles
 * at 1.
 */
public class MyBounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
