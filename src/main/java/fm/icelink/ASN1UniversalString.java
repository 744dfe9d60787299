package fm.icelink;

import fm.ArrayExtensions;
import fm.BooleanHolder;
import fm.Encoding;
import fm.IntegerHolder;

class ASN1UniversalString extends ASN1Any
{

	
public byte[] getContents()
	{
	return Encoding.getUTF8().getBytes(getValue());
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
    String s = Encoding.getUTF8().getString(contents, 0, ArrayExtensions.getLength(contents));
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
