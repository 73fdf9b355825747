/*
 * Turns animation time into a damped cosine that settles at 1.
 */
package app.eltalin.android.inc.animation;

import android.view.animation.Interpolator;

/**
 * Overshoots and settles like a spring: a lower amplitude settles sooner, a higher frequency
 * bounces more often.
 */
public class BounceInterpolator implements Interpolator {

    private double amplitude;
    private double frequency;

    public BounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // It starts at 0, since e^0 * cos 0 = 1. With amplitude 0.2 and frequency 20, time 1 gives
        // about 0.997.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
