package fm;

///
/// Represents an output stream as a growable array of bytes.
///
public class ByteOutputStream
{
    private ByteCollection _bytes = new ByteCollection();

    ///
    /// Gets the current size of the output stream.
    ///
    public int getSize()
    {
        return _bytes.getCount();
    }

    ///
    /// Resets the output stream.
    ///
    public void reset()
    {
        _bytes = new ByteCollection();
    }

    ///
    /// Writes the output stream to an array.
    ///
    public byte[] toArray()
    {
        return _bytes.toArray();
    }

    ///
    /// Writes a byte to the current stream.
    ///
    public void write(byte value)
    {
        _bytes.add(value);
    }

    ///
    /// Writes a byte array to the current stream.
    ///
    public void writeBuffer(byte[] buffer)
    {
        _bytes.addRange(buffer);
    }

    ///
    /// Writes a byte array to the current stream starting from the specified index for the number of bytes to write.
    ///
    public void writeBuffer(byte[] buffer, int offset, int count)
    {
        _bytes.addRange(BitAssistant.subArray(buffer, offset, count));
    }

    ///
    /// Writes an output stream to the specified stream.
    ///
    public void writeTo(ByteOutputStream stream)
    {
        stream.writeBuffer(_bytes.toArray());
    }
}
