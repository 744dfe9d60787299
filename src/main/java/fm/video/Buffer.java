/*
 * A raw video frame as the capturer and renderer exchange it: size, planes, rotation in degrees
 * and the pixel format as a little-endian FourCC (e.g. NV21, I420).
 */
package fm.video;

public class Buffer
{
    private int _width;
    private int _height;
    private Plane[] _planes = new Plane[0];
    private int _rotate;
    private int _fourCC;

    public Buffer()
    {
    }

    public int getWidth()
    {
        return _width;
    }
    public void setWidth(int value)
    {
        _width = value;
    }

    public int getHeight()
    {
        return _height;
    }
    public void setHeight(int value)
    {
        _height = value;
    }

    public Plane[] getPlanes()
    {
        return _planes;
    }
    public void setPlanes(Plane[] value)
    {
        _planes = value;
    }

    public int getRotate()
    {
        return _rotate;
    }
    public void setRotate(int value)
    {
        _rotate = value;
    }

    public int getFourCC()
    {
        return _fourCC;
    }
    public void setFourCC(int value)
    {
        _fourCC = value;
    }
}
