package fm.icelink;

import java.util.ArrayList;

/**
 * Base class of the ASN.1 collection types (SEQUENCE OF, SET OF): holds the values; the
 * contents are the encodings of the values.
 */
abstract class ASN1ArrayOf<T extends ASN1Any> extends ASN1Any
{
    private ArrayList<T> _values = new ArrayList<T>();

    /**
     * Gets the values.
     */
    public ArrayList<T> getValues()
    {
        return _values;
    }

    /**
     * Sets the values.
     */
    public void setValues(T[] values)
    {
        _values = new ArrayList<T>();
        if (values != null)
        {
            for (T value : values)
            {
                _values.add(value);
            }
        }
    }

    /**
     * Gets the encodings of the values, in order.
     */
    public byte[] getContents() throws Exception
    {
        java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
        for (T value : _values)
        {
            byte[] bytes = value.getBytes();
            stream.write(bytes, 0, bytes.length);
        }
        return stream.toByteArray();
    }
}
