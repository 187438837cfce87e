/*
 * Checks BigDecimalUtil's double arithmetic at a delta of 0, so each result must match exactly,
 * including rounding, a negative scale and a zero divisor.
 */
package com.soltera.yuntu.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigDecimalUtilTest {
    @Test
    public void decimalResults() {
        assertEquals(0.3, BigDecimalUtil.add(0.1, 0.2), 0);
        assertEquals(0.2, BigDecimalUtil.sub(0.3, 0.1), 0);
        assertEquals(1.01, BigDecimalUtil.mul(1.005, 1), 0);
        assertEquals(3.33, BigDecimalUtil.div(10, 3, 2), 0);
        // The two-argument div is expected to round 3.5 up to 4.0.
        assertEquals(4.0, BigDecimalUtil.div(7, 2), 0);
        assertEquals(0.0, BigDecimalUtil.div(1, 3, -1), 0);
        assertThrows(ArithmeticException.class, () -> BigDecimalUtil.div(1, 0, 2));
    }
}
