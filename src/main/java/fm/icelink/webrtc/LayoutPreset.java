/*
 * Settings for placing one local and any number of remote videos in an area: the mode, where
 * the floating video sits and how big it is (percent of the area), the margin and spacing, and
 * the direction in which remote videos are lined up. calculateLayout turns them into frames.
 */
package fm.icelink.webrtc;

/**
 * Holds layout settings and turns them into one local frame and remoteCount remote frames for an
 * area. calculateLayout chooses a path by mode. Block splits the whole area into equal cells, with
 * the local video in the first. FloatLocal puts the local video in the floating box over remotes
 * that share the whole area. FloatRemote gives the local video the whole area and splits the
 * floating box among the remotes. floatFrame and splitArea measure from the top-left corner, and
 * toOrigin then mirrors every frame to the requested origin.
 */
public class LayoutPreset
{
    private LayoutMode _mode = LayoutMode.FloatLocal;
    private Alignment _floatAlignment = Alignment.BottomRight;
    /**
     * Floating box size as a truncated percent of the area's width and height: 25 of 1280x720
     * gives 320x180.
     */
    private int _floatWidthPercent = 25;
    private int _floatHeightPercent = 25;
    /**
     * Gap from the edges: a percent of width for x and of height for y. A centred alignment
     * ignores it on that axis.
     */
    private int _floatMarginPercent = 2;
    private int _blockMarginPercent = 0;
    /**
     * Gap between neighbouring blocks, in the same units as the layout size rather than a percent.
     */
    private int _blockSpacing = 0;
    private LayoutDirection _direction = LayoutDirection.Horizontal;

    public LayoutPreset()
    {
    }

    /**
     * The local video floats, a quarter of the area in each dimension, in the bottom-right
     * corner over the remote videos, which share the whole area side by side.
     */
    public static LayoutPreset getFacetime()
    {
        // Block margin and spacing are not set here, so they keep their field defaults of zero.
        LayoutPreset preset = new LayoutPreset();
        preset.setMode(LayoutMode.FloatLocal);
        preset.setFloatAlignment(Alignment.BottomRight);
        preset.setFloatWidthPercent(25);
        preset.setFloatHeightPercent(25);
        preset.setFloatMarginPercent(2);
        preset.setDirection(LayoutDirection.Horizontal);
        return preset;
    }

    /**
     * Overwrites all eight settings of the given preset with this one's. The target must not be
     * null.
     */
    public void copyToPreset(LayoutPreset preset)
    {
        preset.setMode(_mode);
        preset.setFloatAlignment(_floatAlignment);
        preset.setFloatWidthPercent(_floatWidthPercent);
        preset.setFloatHeightPercent(_floatHeightPercent);
        preset.setFloatMarginPercent(_floatMarginPercent);
        preset.setBlockMarginPercent(_blockMarginPercent);
        preset.setBlockSpacing(_blockSpacing);
        preset.setDirection(_direction);
    }

    /**
     * Computes the frames for an area of layoutWidth x layoutHeight. Frames are first laid out
     * from the top-left corner and then mirrored to the given origin.
     */
    public Layout calculateLayout(int layoutWidth, int layoutHeight, int remoteCount, LayoutOrigin origin)
    {
        Layout layout = new Layout();
        LayoutFrame local;
        LayoutFrame[] remotes;

        // The local video takes cell 0, so the remotes fill the cells after it. For 1000x500 with
        // 3 remotes, horizontal direction and spacing 10, each cell is (1000 - 30) / 4 = 242 wide,
        // at x = 0, 252, 504 and 756.
        if (_mode == LayoutMode.Block)
        {
            LayoutFrame[] blocks = splitArea(layoutWidth, layoutHeight, remoteCount + 1, _blockMarginPercent, _blockSpacing);
            local = blocks[0];
            remotes = new LayoutFrame[remoteCount];
            System.arraycopy(blocks, 1, remotes, 0, remoteCount);
        }
        else
        {
            LayoutFrame floating = floatFrame(layoutWidth, layoutHeight);
            if (_mode == LayoutMode.FloatLocal)
            {
                local = floating;
                // The remotes fill the whole area with no margin or spacing, and the local
                // floating frame overlaps them.
                remotes = splitArea(layoutWidth, layoutHeight, remoteCount, 0, 0);
            }
            else
            {
                local = new LayoutFrame(0, 0, layoutWidth, layoutHeight);
                // The remote videos line up inside the floating box.
                remotes = splitArea(floating.getWidth(), floating.getHeight(), remoteCount, 0, 0);
                // splitArea measures from (0,0), so each remote is shifted by the floating box's
                // position to land inside it.
                for (LayoutFrame f : remotes)
                {
                    f.setX(f.getX() + floating.getX());
                    f.setY(f.getY() + floating.getY());
                }
            }
        }

        // Mirroring runs last, so floatFrame and splitArea only deal with top-left coordinates.
        // The remote array is overwritten in place with the mirrored frames.
        layout.setLocalFrame(toOrigin(local, layoutWidth, layoutHeight, origin));
        for (int i = 0; i < remotes.length; i++)
        {
            remotes[i] = toOrigin(remotes[i], layoutWidth, layoutHeight, origin);
        }
        layout.setRemoteFrames(remotes);
        layout.setOrigin(origin);
        return layout;
    }

    /**
     * Places the floating box by its alignment. With the defaults in 1280x720 the box is 320x180
     * and the margins are 25 and 14, so bottom-right gives x = 1280 - 320 - 25 = 935 and y = 720 -
     * 180 - 14 = 526.
     */
    private LayoutFrame floatFrame(int layoutWidth, int layoutHeight)
    {
        int width = layoutWidth * _floatWidthPercent / 100;
        int height = layoutHeight * _floatHeightPercent / 100;
        int marginX = layoutWidth * _floatMarginPercent / 100;
        int marginY = layoutHeight * _floatMarginPercent / 100;
        int x;
        int y;
        switch (_floatAlignment)
        {
            case TopLeft: case CenterLeft: case BottomLeft:
                x = marginX;
                break;
            case TopCenter: case CenterCenter: case BottomCenter:
                x = (layoutWidth - width) / 2;
                break;
            // Any alignment outside the left and centre columns, including the right-hand ones, is
            // set in from the right edge.
            default:
                x = layoutWidth - width - marginX;
                break;
        }
        switch (_floatAlignment)
        {
            case TopLeft: case TopCenter: case TopRight:
                y = marginY;
                break;
            case CenterLeft: case CenterCenter: case CenterRight:
                y = (layoutHeight - height) / 2;
                break;
            default:
                y = layoutHeight - height - marginY;
                break;
        }
        return new LayoutFrame(x, y, width, height);
    }

    /**
     * Cuts the area into count equal frames along _direction, inside a margin of marginPercent per
     * side and with spacing between frames. Integer division leaves any remainder unused at the
     * far end.
     */
    private LayoutFrame[] splitArea(int width, int height, int count, int marginPercent, int spacing)
    {
        LayoutFrame[] frames = new LayoutFrame[count];
        // A zero count returns the empty array before the division by count below.
        if (count == 0)
        {
            return frames;
        }
        int marginX = width * marginPercent / 100;
        int marginY = height * marginPercent / 100;
        int innerWidth = width - 2 * marginX;
        int innerHeight = height - 2 * marginY;
        for (int i = 0; i < count; i++)
        {
            if (_direction == LayoutDirection.Vertical)
            {
                int each = (innerHeight - spacing * (count - 1)) / count;
                frames[i] = new LayoutFrame(marginX, marginY + i * (each + spacing), innerWidth, each);
            }
            else
            {
                int each = (innerWidth - spacing * (count - 1)) / count;
                frames[i] = new LayoutFrame(marginX + i * (each + spacing), marginY, each, innerHeight);
            }
        }
        return frames;
    }

    /**
     * Returns a new frame and leaves the input untouched. A right origin measures x from the right
     * edge to the frame's right side, and a bottom origin measures y the same way. The float frame
     * at (935, 526), 320x180 in 1280x720, becomes (25, 14) for BottomRight.
     */
    private static LayoutFrame toOrigin(LayoutFrame f, int layoutWidth, int layoutHeight, LayoutOrigin origin)
    {
        int x = f.getX();
        int y = f.getY();
        if (origin == LayoutOrigin.TopRight || origin == LayoutOrigin.BottomRight)
        {
            x = layoutWidth - f.getX() - f.getWidth();
        }
        if (origin == LayoutOrigin.BottomLeft || origin == LayoutOrigin.BottomRight)
        {
            y = layoutHeight - f.getY() - f.getHeight();
        }
        return new LayoutFrame(x, y, f.getWidth(), f.getHeight());
    }

    public LayoutMode getMode()
    {
        return _mode;
    }
    public void setMode(LayoutMode value)
    {
        _mode = value;
    }

    public Alignment getFloatAlignment()
    {
        return _floatAlignment;
    }
    public void setFloatAlignment(Alignment value)
    {
        _floatAlignment = value;
    }

    public int getFloatWidthPercent()
    {
        return _floatWidthPercent;
    }
    public void setFloatWidthPercent(int value)
    {
        _floatWidthPercent = value;
    }

    public int getFloatHeightPercent()
    {
        return _floatHeightPercent;
    }
    public void setFloatHeightPercent(int value)
    {
        _floatHeightPercent = value;
    }

    public int getFloatMarginPercent()
    {
        return _floatMarginPercent;
    }
    public void setFloatMarginPercent(int value)
    {
        _floatMarginPercent = value;
    }

    public int getBlockMarginPercent()
    {
        return _blockMarginPercent;
    }
    public void setBlockMarginPercent(int value)
    {
        _blockMarginPercent = value;
    }

    public int getBlockSpacing()
    {
        return _blockSpacing;
    }
    public void setBlockSpacing(int value)
    {
        _blockSpacing = value;
    }

    public LayoutDirection getDirection()
    {
        return _direction;
    }
    /**
     * Read by splitArea on each calculateLayout call, for both block cells and remote videos.
     */
    public void setDirection(LayoutDirection value)
    {
        _direction = value;
    }
}
