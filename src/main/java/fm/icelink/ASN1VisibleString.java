/*
 * Wraps a String as an ASN.1 VisibleString (universal tag 26, primitive) and encodes and decodes
 * its contents with UTF-8. For text in the ASCII range, those bytes are the same as ASCII.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.Encoding;
import fm.IntegerHolder;

class ASN1VisibleString extends ASN1Any
{


	public byte[] getContents()
		{
		return Encoding.getUTF8().getBytes(getValue());
		}

		
		public void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder constructed, BooleanHolder reserved)
			{
			tag.setValue(26);
			tagClass.setValue(0);
			constructed.setValue(false);
			reserved.setValue(false);
			}

	private String _value;
	public String getValue()
	{
	return _value;
	}

	/**
	 * Decodes the entire content array and wraps the result in a new instance.
	 */
	public static ASN1VisibleString parseContents(byte[] contents)
		{
		String s = Encoding.getUTF8().getString(contents, 0, ArrayExtensions.getLength(contents));
		return new ASN1VisibleString(s);
		}
		

	public void setValue(String value)
	{
	_value = value;
	}

		public ASN1VisibleString()
		{
		}

		public ASN1VisibleString(String value)
		{
			setValue(value);
		}

}
