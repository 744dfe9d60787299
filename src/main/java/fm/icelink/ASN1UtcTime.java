/*
 * Encodes an ASN.1 UTCTime (universal tag 23, primitive) held as a java.util.Date. The contents
 * are the text from serializeTimestamp with a trailing Z, encoded as UTF-8, and parseContents
 * turns that text back into a Date through deserializeTimestamp.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.Encoding;
import fm.IntegerHolder;

import java.util.Date;

class ASN1UtcTime extends ASN1Any
{


	public byte[] getContents()
		{
		return Encoding.getUTF8().getBytes(fm.StringExtensions.concat(serializeTimestamp(getValue(),2, 2, 2, 2, 2, 2),"Z"));
		}

		public void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder constructed, BooleanHolder reserved)
			{
			tag.setValue(23);
			tagClass.setValue(0);
			constructed.setValue(false);
			reserved.setValue(false);
			}

	private Date _value;
	public Date getValue()
	{
	return _value;
	}

	public static ASN1UtcTime parseContents(byte[] contents) throws Exception
		{
		String iso8601 = Encoding.getUTF8().getString(contents, 0, ArrayExtensions.getLength(contents));
		Date datetime = deserializeTimestamp(iso8601);
		return new ASN1UtcTime(datetime);
		}

	public void setValue(Date value)
	{
	_value = value;
	}

	public ASN1UtcTime()
		{
		// Starts from the current time, so getValue returns a Date even before setValue is called.
		setValue(new Date());
		}

	public ASN1UtcTime(Date value)
		{
		setValue(value);
		}
	
}
