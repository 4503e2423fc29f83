/*
 * mapRange(value, inMin, inMax, outMin, outMax) maps linearly and clamps. 0.5 in 0..2 is a quarter
 * of the way, giving 0.25. A reversed output range gives 100 + 0.25 × (0 − 100) = 75.
 */
package com.zalbevex.androidlib.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RangeMapperTest {

    @Test
    public void mapsLinearlyAndClampsOutOfRangeValues() {
        assertEquals(0.25f, RangeMapper.mapRange(0.5f, 0, 2, 0, 1), 1e-6f);
        assertEquals(1f, RangeMapper.mapRange(3f, 0, 2, 0, 1), 1e-6f);
        assertEquals(0f, RangeMapper.mapRange(-1f, 0, 2, 0, 1), 1e-6f);
        assertEquals(75f, RangeMapper.mapRange(0.25f, 0, 1, 100, 0), 1e-6f);
    }
}
