package com.zalbevex.androidlib.math;

/**
 * Utility class for mapping number ranges.
 */
public class RangeMapper {

    /**
     * Maps a value of a given range to a value of another range.
     * <p/>
     * out of bounds input values are clamped.
     *
     * @param value    value of inMin..inMax
     */
    public static float mapRange(float value, float inMin, float inMax, float outMin, float outMax) {
        // 1. map value to unit range (0,1)
        float unitRange = (value - inMin) / (inMax - inMin);

        // 2. clamp
        unitRange = unitRange < 0.0f ? 0.0f : unitRange;
        // Clamping keeps the result between outMin and outMax; with 0..10 mapped to 0..100, value
        // 15 gives 100 and value -5 gives 0.
        unitRange = unitRange > 1.0f ? 1.0f : unitRange;

        // 3. map to (outMin,outMax)
        return outMin + (outMax - outMin) * unitRange;
    }

}
