/*
 * One plane of a video frame: its bytes, where they start and how many, and the row stride.
 */
package fm.video;

public class Plane
{
    private byte[] _data;
    private int _index;
    private int _length;
    private int _stride;

    public Plane()
    {
    }

    public byte[] getData()
    {
        return _data;
    }
    public void setData(byte[] value)
    {
        _data = value;
    }

    public int getIndex()
    {
        return _index;
    }
    public void setIndex(int value)
    {
        _index = value;
    }

    public int getLength()
    {
        return _length;
    }
    public void setLength(int value)
    {
        _length = value;
    }

    public int getStride()
    {
        return _stride;
    }
    public void setStride(int value)
    {
        _stride = value;
    }
}
