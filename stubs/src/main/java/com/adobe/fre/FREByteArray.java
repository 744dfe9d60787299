/*
 * Stand-in for the Adobe AIR native-extension host API (com.adobe.fre): an ActionScript
 * ByteArray, held as a Java byte buffer. Setting its "length" property resizes it; acquire
 * and release bracket access to its bytes as in the host.
 */
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject
{
    private byte[] _bytes = new byte[0];
    private ByteBuffer _buffer;

    protected FREByteArray()
    {
        super(null);
    }

    public static FREByteArray newByteArray()
    {
        return new FREByteArray();
    }

    public long getLength() throws Exception
    {
        return _bytes.length;
    }

    public void setProperty(String name, FREObject value) throws Exception
    {
        if ("length".equals(name))
        {
            byte[] bytes = new byte[value.getAsInt()];
            System.arraycopy(_bytes, 0, bytes, 0, Math.min(bytes.length, _bytes.length));
            _bytes = bytes;
            return;
        }
        super.setProperty(name, value);
    }

    public void acquire() throws Exception
    {
        _buffer = ByteBuffer.wrap(_bytes);
    }

    public ByteBuffer getBytes() throws Exception
    {
        if (_buffer == null)
        {
            throw new IllegalStateException("FREByteArray is not acquired.");
        }
        return _buffer;
    }

    public void release() throws Exception
    {
        _buffer = null;
    }
}
