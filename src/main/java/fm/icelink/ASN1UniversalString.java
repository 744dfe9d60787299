/*
 * Encodes and decodes an ASN.1 UniversalString (universal tag 28, primitive) as big-endian UTF-32,
 * four bytes per Unicode code point. getContents writes the held String in this form, and
 * parseContents builds a new instance from such bytes.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.IntegerHolder;

class ASN1UniversalString extends ASN1Any
{

	
public byte[] getContents()
	{
	String value = getValue();
	// Sized by code points rather than chars, so a surrogate pair such as U+1F600 takes four
	// bytes, written 00 01 F6 00.
	byte[] bytes = new byte[value.codePointCount(0, value.length()) * 4];
	int j = 0;
	for (int i = 0; i < value.length(); )
	{
		int cp = value.codePointAt(i);
		i += Character.charCount(cp);
		bytes[j++] = (byte)(cp >>> 24);
		bytes[j++] = (byte)(cp >>> 16);
		bytes[j++] = (byte)(cp >>> 8);
		bytes[j++] = (byte)cp;
	}
	return bytes;
	}

	
public void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder constructed, BooleanHolder reserved)
	{
	tag.setValue(28);
	tagClass.setValue(0);
	constructed.setValue(false);
	reserved.setValue(false);
	}

private String _value;
public String getValue()
{
return _value;
}

public static ASN1UniversalString parseContents(byte[] contents)
    {
    StringBuilder sb = new StringBuilder();
    int length = ArrayExtensions.getLength(contents);
    // Reads only whole four-byte groups, so one to three trailing bytes are dropped;
    // appendCodePoint throws for values outside the Unicode range.
    for (int i = 0; i + 3 < length; i += 4)
    {
        sb.appendCodePoint(((contents[i] & 0xFF) << 24) | ((contents[i + 1] & 0xFF) << 16) | ((contents[i + 2] & 0xFF) << 8) | (contents[i + 3] & 0xFF));
    }
    String s = sb.toString();
    return new ASN1UniversalString(s);
    }


public void setValue(String value)
{
_value = value;
}

	public ASN1UniversalString()
		{
		}

	public ASN1UniversalString(String value)
		{
		setValue(value);
		}

}
