/*
 * Checks the price text and value that ProductDetailsHelper builds from micros, which are
 * millionths of a unit, so 1990000 is 1.99.
 */
package com.pn.sdk.billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsHelperTest {

    @Test
    public void formatPriceDropsTrailingFractionZeros() {
        assertEquals("$1.99", ProductDetailsHelper.formatPrice(1990000, "USD"));
        // Trailing fraction zeros are dropped: 1500000 gives $1.5 and 2000000 gives $2.
        assertEquals("$1.5", ProductDetailsHelper.formatPrice(1500000, "USD"));
        assertEquals("$2", ProductDetailsHelper.formatPrice(2000000, "USD"));
        // the listed Arabic-region currencies keep the formatter's text
        assertEquals("AED1.50", ProductDetailsHelper.formatPrice(1500000, "AED"));
        // a code java.util.Currency does not know: the number alone
        assertEquals("1.5", ProductDetailsHelper.formatPrice(1500000, "ZZZ"));
    }

    @Test
    public void getPriceDoubleTruncatesToCents() {
        // 1999999 micros is 1.999999, truncated rather than rounded, giving 1.99; a delta of 0
        // demands the exact double.
        assertEquals(1.99, ProductDetailsHelper.getPriceDouble(1999999), 0);
        assertEquals(0.99, ProductDetailsHelper.getPriceDouble(990000), 0);
    }
}
