package fm.icelink;

import fm.BooleanHolder;
import fm.IntegerHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base class of ASN.1 values. A value gives its identifier (tag, class, constructed) and its
 * contents; getBytes writes the DER encoding (X.690): identifier octets, definite length, contents.
 */
abstract class ASN1Any
{
    /**
     * Gets the contents octets of the value.
     */
    public abstract byte[] getContents() throws Exception;

    /**
     * Gets the identifier of the value: tag number, tag class (0 universal, 1 application,
     * 2 context-specific, 3 private), whether it is constructed, and a reserved flag.
     */
    public abstract void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder constructed, BooleanHolder reserved);

    /**
     * Gets the DER encoding of the value.
     */
    public byte[] getBytes()
    {
        try
        {
            IntegerHolder tag = new IntegerHolder(0);
            IntegerHolder tagClass = new IntegerHolder(0);
            BooleanHolder constructed = new BooleanHolder(false);
            BooleanHolder reserved = new BooleanHolder(false);
            getProperties(tag, tagClass, constructed, reserved);
            byte[] contents = getContents();
            if (contents == null)
            {
                contents = new byte[0];
            }

            java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
            int first = ((tagClass.getValue() & 3) << 6) | (constructed.getValue() ? 0x20 : 0);
            if (tag.getValue() < 31)
            {
                stream.write(first | tag.getValue());
            }
            else
            {
                stream.write(first | 31);
                int value = tag.getValue();
                int groups = 1;
                while ((value >>> (7 * groups)) != 0)
                {
                    groups++;
                }
                for (int i = groups - 1; i >= 0; i--)
                {
                    stream.write(((value >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
                }
            }
            int length = contents.length;
            if (length < 128)
            {
                stream.write(length);
            }
            else
            {
                int count = 0;
                for (int l = length; l != 0; l >>>= 8)
                {
                    count++;
                }
                stream.write(0x80 | count);
                for (int i = count - 1; i >= 0; i--)
                {
                    stream.write((length >>> (8 * i)) & 0xFF);
                }
            }
            stream.write(contents, 0, contents.length);
            return stream.toByteArray();
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Writes a UTC date as digits, each field padded to its width: year, month, day, hour, minute,
     * second. A year width of 2 gives the two-digit year of UTCTime.
     */
    protected static String serializeTimestamp(Date value, int yearWidth, int monthWidth, int dayWidth, int hourWidth, int minuteWidth, int secondWidth)
    {
        java.util.Calendar calendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(value);
        int year = calendar.get(java.util.Calendar.YEAR);
        if (yearWidth == 2)
        {
            year %= 100;
        }
        return pad(year, yearWidth) + pad(calendar.get(java.util.Calendar.MONTH) + 1, monthWidth) + pad(calendar.get(java.util.Calendar.DAY_OF_MONTH), dayWidth)
            + pad(calendar.get(java.util.Calendar.HOUR_OF_DAY), hourWidth) + pad(calendar.get(java.util.Calendar.MINUTE), minuteWidth) + pad(calendar.get(java.util.Calendar.SECOND), secondWidth);
    }

    private static String pad(int value, int width)
    {
        String s = String.valueOf(value);
        while (s.length() < width)
        {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Reads a UTCTime (YYMMDDhhmm[ss]Z) or GeneralizedTime (YYYYMMDDhhmmss[.f]Z) string as a UTC date.
     * Two-digit years from 50 on are 19xx, below 50 are 20xx (RFC 5280 section 4.1.2.5.1).
     */
    protected static Date deserializeTimestamp(String value) throws Exception
    {
        String s = value.trim();
        if (s.endsWith("Z"))
        {
            s = s.substring(0, s.length() - 1);
        }
        int dot = s.indexOf('.');
        if (dot >= 0)
        {
            s = s.substring(0, dot);
        }
        String pattern;
        if (s.length() == 10)
        {
            pattern = "yyMMddHHmm";
        }
        else if (s.length() == 12)
        {
            pattern = "yyMMddHHmmss";
        }
        else if (s.length() == 14)
        {
            pattern = "yyyyMMddHHmmss";
        }
        else
        {
            throw new Exception("Invalid ASN.1 time: " + value);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (pattern.startsWith("yy") && !pattern.startsWith("yyyy"))
        {
            java.util.Calendar start = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            start.clear();
            start.set(1950, 0, 1);
            format.set2DigitYearStart(start.getTime());
        }
        return format.parse(s);
    }
}
