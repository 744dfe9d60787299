/*
 * Checks that Md5Utils.getMD5 returns the digest as 32 lowercase hex characters, for an empty
 * string, a short string and one longer than a block.
 */
package cn.zenrerio.padbotlib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilsTest {

    @Test
    public void getMD5GivesLowerCaseHexOfUtf8Bytes() {
        // RFC 1321 test suite
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.getMD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getMD5("abc"));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                Md5Utils.getMD5("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }
}
