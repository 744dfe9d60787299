/*
 * Desktop video render provider: shows each frame in a Swing VideoPanel, scaled as asked. The
 * panel is the provider's control, to be placed in a window or layout manager.
 */
package fm.icelink.webrtc;

public class PanelVideoRenderProvider extends VideoRenderProvider
{
    private VideoPanel _panel;

    public PanelVideoRenderProvider()
    {
        this(LayoutScale.Contain);
    }

    public PanelVideoRenderProvider(LayoutScale scale)
    {
        _panel = new VideoPanel(scale == null ? LayoutScale.Contain : scale);
    }

    @Override
    public void initialize(VideoRenderInitializeArgs args)
    {
    }

    @Override
    public void render(VideoBuffer frame)
    {
        if (frame != null)
        {
            _panel.setImage(ImageUtility.bufferToBufferedImage(frame));
        }
    }

    @Override
    public Object getControl()
    {
        return _panel;
    }

    @Override
    public void destroy()
    {
        _panel.setImage(null);
    }
}
