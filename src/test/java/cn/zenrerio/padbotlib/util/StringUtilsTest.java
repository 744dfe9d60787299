/*
 * Checks that StringUtils.versionCompare(a, b) is true when a is the same version as b or newer,
 * comparing the dot-separated parts as numbers.
 */
package cn.zenrerio.padbotlib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void versionCompareComparesNumericallyPartByPart() {
        assertTrue(StringUtils.versionCompare("4.3", "4.3"));
        assertTrue(StringUtils.versionCompare("4.4.2", "4.3"));
        assertTrue(StringUtils.versionCompare("10", "4.3"));
        // The parts are compared as numbers, so 10 beats 3; a plain string compare would rank
        // "4.10" below "4.3".
        assertTrue(StringUtils.versionCompare("4.10", "4.3"));
        assertFalse(StringUtils.versionCompare("4.2.2", "4.3"));
        assertFalse(StringUtils.versionCompare("2.3.7", "4.3"));
    }

    @Test
    public void versionCompareTreatsMissingPartsAsZero() {
        assertTrue(StringUtils.versionCompare("4.3.0", "4.3"));
        // Missing parts count as zero, so "5" and "5.0.0" are equal and the result is true; "4"
        // against "4.0.1" loses on the third part, 0 < 1.
        assertTrue(StringUtils.versionCompare("5", "5.0.0"));
        assertFalse(StringUtils.versionCompare("4", "4.0.1"));
    }
}
