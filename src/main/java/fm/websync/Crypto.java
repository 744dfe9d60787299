/*
 * Static helpers for SHA-1 hashing of UTF-8 text and for Base64 conversion. Failures do not escape
 * the methods: hashing returns null, and decoding returns null for text that fails the
 * padded-Base64 pattern.
 */
package fm.websync;

import fm.Convert;
import fm.Encoding;
import fm.Holder;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public class Crypto
{
	/**
	 * Accepts only whole four-character groups with optional = or == padding and no whitespace;
	 * "QQ==" passes, "QQ" does not.
	 */
	private static Pattern base64Regex = Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");
	
	public Crypto()
	{
	}
	
	public static byte[] sha1Hash(String text)
	{
		byte[] hash = null;
		try
		{
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.reset();
			
			byte[] bytes = Encoding.getUTF8().getBytes(text);
			sha1.update(bytes);
			hash = sha1.digest();
		}
		catch (Exception ex) { }
		
		// Stays null if any step threw.
		return hash;
	}
	
	public static String base64Encode(byte[] bytes)
	{
		return (bytes == null) ? null : Convert.toBase64String(bytes);
	}
	
	public static byte[] base64Decode(String text)
	{
		return (text != null && base64Regex.matcher(text).matches()) ? Convert.fromBase64String(text) : null;
	}
	
	public static Boolean tryBase64Encode(byte[] bytes, Holder<String> encoded)
	{
		try
		{
			String output = base64Encode(bytes);
			// On null input this returns false without touching the holder, unlike the exception
			// path below.
			if (output == null) { return false; }
			encoded.setValue(output);
			return true;
		}
		catch (Exception ex) { }
		// Reached only when an exception was thrown.
		encoded.setValue(null);
		return false;
	}
	
	public static Boolean tryBase64Decode(String text, Holder<byte[]> decoded)
	{
		try
		{
			byte[] output = base64Decode(text);
			if (output == null) { return false; }
			decoded.setValue(output);
			return true;
		}
		catch (Exception ex) { }
		decoded.setValue(null);
		return false;
	}
}
