/*
 * How a video frame is fitted into a view: whole frame with bars (Contain), view filled with
 * edges cut off (Cover), or view filled ignoring the aspect ratio (Stretch). The assigned values
 * match fm.icelink.webrtc.LayoutScale, so one converts to the other by value.
 */
package fm.video;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

public enum Scale
{
    Contain(1),
    Cover(2),
    Stretch(3);

    private final int value;

    private Scale(int value)
    {
        this.value = value;
    }

    public int getAssignedValue()
    {
        return value;
    }

    private static final Map<Integer, Scale> lookup = new HashMap<Integer, Scale>();
    static
    {
        for (Scale s : values())
        {
            lookup.put(s.getAssignedValue(), s);
        }
    }

    public static Scale getByAssignedValue(int value)
    {
        return lookup.get(value);
    }

    /**
     * The rectangle, in view coordinates, that a frame of the given size takes in a view of the
     * given size.
     */
    public static Rect getScaledFrame(Scale scale, int viewWidth, int viewHeight, int frameWidth, int frameHeight)
    {
        if (scale == Stretch || frameWidth <= 0 || frameHeight <= 0 || viewWidth <= 0 || viewHeight <= 0)
        {
            return new Rect(0, 0, viewWidth, viewHeight);
        }
        double viewRatio = (double)viewWidth / viewHeight;
        double frameRatio = (double)frameWidth / frameHeight;
        boolean fitWidth = (scale == Cover) ? (frameRatio < viewRatio) : (frameRatio >= viewRatio);
        int width;
        int height;
        if (fitWidth)
        {
            width = viewWidth;
            height = (int)Math.round(viewWidth / frameRatio);
        }
        else
        {
            height = viewHeight;
            width = (int)Math.round(viewHeight * frameRatio);
        }
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
