package fm;

import java.security.MessageDigest;
import java.util.regex.Pattern;

///
/// Contains functionality to hash values and to encode and decode base 64 values.
///
public class Crypto
{
    private static Pattern base64Regex = Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    ///
    /// Creates a SHA1 hash of the specified text.
    ///
    public static byte[] sha1Hash(String value)
    {
        try
        {
            MessageDigest digest;
            (digest = MessageDigest.getInstance("SHA-1")).reset();
            digest.update(Encoding.getUTF8().getBytes(value));
            return digest.digest();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    ///
    /// Attempts to convert the specified byte array into a base 64 String or null if the bytes are null.
    /// <param name="bytes">The bytes to convert to base 64.</param>
    ///
    public static String base64Encode(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        else
        {
            return Convert.toBase64String(bytes);
        }
    }

    ///
    /// Converts the specified base 64 String into a byte array or null if it is an invalid base 64 String.
    ///
    public static byte[] base64Decode(String value)
    {
        java.util.regex.Matcher match;
        if (value == null)
        {
            return null;
        }
        else if (!(match = base64Regex.matcher(value)).matches())
        {
            return null;
        }
        else
        {
            return Convert.fromBase64String(value);
        }
    }

    ///
    /// Attempts to convert the specified byte array into a base 64 String and returns a value indicating whether the bytes were converted.
    ///
    public static Boolean tryBase64Encode(byte[] bytes, Holder<String> value)
    {
        try
        {
            String result;
            if ((result = base64Encode(bytes)) == null)
            {
                return false;
            }
            else
            {
                value.setValue(result);
                return true;
            }
        }
        catch (Exception e)
        {
            value.setValue(null);
            return false;
        }
    }

    ///
    /// Attempts to convert the specified base 64 String into a byte array and returns a value indicating whether it was a valid base 64 String.
    /// <param name="value">The base 64 value to decode.</param>
    /// <param name="result">The decoded bytes of a valid base 64 String or null.</param>
    ///
    public static Boolean tryBase64Decode(String value, Holder<byte[]> result)
    {
        try
        {
            byte[] bytes;
            if ((bytes = base64Decode(value)) == null)
            {
                return false;
            }
            else
            {
                result.setValue(bytes);
                return true;
            }
        }
        catch (Exception e)
        {
            result.setValue(null);
            return false;
        }
    }
}
