/*
 * A rectangle in layout coordinates: where one video control, or one image inside a control,
 * is placed.
 */
package fm.icelink.webrtc;

public class LayoutFrame
{
    private int _x;
    private int _y;
    private int _width;
    private int _height;

    public LayoutFrame(int x, int y, int width, int height)
    {
        _x = x;
        _y = y;
        _width = width;
        _height = height;
    }

    public int getX()
    {
        return _x;
    }
    public void setX(int value)
    {
        _x = value;
    }

    public int getY()
    {
        return _y;
    }
    public void setY(int value)
    {
        _y = value;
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

    /**
     * Places an image of the given size in a control of the given size. Contain fits the whole
     * image and centres it (bars on two sides), Cover fills the control and centres the image
     * (edges cut off), Stretch fills the control ignoring the aspect ratio. Unknown image sizes
     * (zero or negative) fill the control.
     */
    public static LayoutFrame getScaledFrame(LayoutScale scale, int controlWidth, int controlHeight, int imageWidth, int imageHeight)
    {
        if (scale == LayoutScale.Stretch || imageWidth <= 0 || imageHeight <= 0 || controlWidth <= 0 || controlHeight <= 0)
        {
            return new LayoutFrame(0, 0, controlWidth, controlHeight);
        }

        double controlRatio = (double)controlWidth / controlHeight;
        double imageRatio = (double)imageWidth / imageHeight;
        boolean fitWidth = (scale == LayoutScale.Cover) ? (imageRatio < controlRatio) : (imageRatio >= controlRatio);

        int width;
        int height;
        if (fitWidth)
        {
            width = controlWidth;
            height = (int)Math.round(controlWidth / imageRatio);
        }
        else
        {
            height = controlHeight;
            width = (int)Math.round(controlHeight * imageRatio);
        }
        return new LayoutFrame((controlWidth - width) / 2, (controlHeight - height) / 2, width, height);
    }

    @Override
    public String toString()
    {
        return "[" + _x + "," + _y + " " + _width + "x" + _height + "]";
    }
}
