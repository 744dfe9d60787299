package fm;

///
/// Represents an input stream as a buffer of bytes.
///
public class ByteInputStream
{
    private byte[] _bytes;
    private int _markedPosition = 0;
    private int _position = 0;

    ///
    /// Initializes a new instance of the ByteInputStream class with the specified buffer and start index.
    ///
    public ByteInputStream(byte[] buffer, int startIndex)
    {
        _bytes = buffer;
        _markedPosition = _position = startIndex;
    }

    ///
    /// Initializes a new instance of the ByteInputStream class with the specified buffer.
    ///
    public ByteInputStream(byte[] buffer)
    {
        this(buffer, 0);
    }

    ///
    /// Gets the number of available bytes.
    ///
    public int getAvailable()
    {
        return ArrayExtensions.getLength(_bytes) - _position;
    }

    ///
    /// Marks the current position in the stream.
    ///
    public void mark()
    {
        _markedPosition = _position;
    }

    ///
    /// Reads a sequence of bytes from the current stream and advances the position within the stream by the number of bytes read.
    ///
    public int read(byte[] buffer, int offset, int count)
    {
        if (count >= this.getAvailable())
        {
            count = this.getAvailable();
        }
        BitAssistant.copy(_bytes, _position, buffer, offset, count);
        _position += count;
        return count;
    }

    ///
    /// Reads a single byte from the current stream or returns -1 if the end is reached.
    ///
    public int read()
    {
        int value = -1;
        if (this.getAvailable() >= 1)
        {
            value = _bytes[_position++];
            if (value < 0)
            {
                value += 256;
            }
        }
        return value;
    }

    ///
    /// Returns to the marked position in the stream.
    ///
    public void reset()
    {
        _position = _markedPosition;
    }

    ///
    /// Skips the specified number of bytes, if available, or until the end of the stream is reached.
    ///
    public int skip(int count)
    {
        count = MathAssistant.min(ArrayExtensions.getLength(_bytes), _position + count);
        int value = count - _position;
        _position = count;
        return value;
    }
}
