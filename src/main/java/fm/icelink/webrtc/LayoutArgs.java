package fm.icelink.webrtc;

/**
 * Arguments passed to the layout event.
 */
public class LayoutArgs {

    private Layout _layout;
    /**
     * Gets the layout.
     *
     * @return The layout.
     */
    public Layout getLayout() {
        return _layout;
    }

    private int _layoutHeight;
    /**
     * Gets the layout height.
     *
     * @return The layout height.
     */
    public int getLayoutHeight() {
        return _layoutHeight;
    }

    private BaseLayoutManager _layoutManager;
    /**
     * Gets the layout manager.
     *
     * @return The layout manager.
     */
    public BaseLayoutManager getLayoutManager() {
        return _layoutManager;
    }

    private int _layoutWidth;
    /**
     * Gets the layout width.
     *
     * @return The layout width.
     */
    public int getLayoutWidth() {
        return _layoutWidth;
    }

    private int _remoteCount;
    /**
     * Gets the number of remote videos to layout.
     *
     * @return The number of remote videos to layout.
     */
    public int getRemoteCount() {
        return _remoteCount;
    }

    void setLayout(Layout value) {
        _layout = value;
    }

    void setLayoutHeight(int value) {
        _layoutHeight = value;
    }

    void setLayoutManager(BaseLayoutManager value) {
        _layoutManager = value;
    }

    void setLayoutWidth(int value) {
        _layoutWidth = value;
    }

    void setRemoteCount(int value) {
        _remoteCount = value;
    }

}
