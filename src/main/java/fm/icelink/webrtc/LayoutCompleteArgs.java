package fm.icelink.webrtc;

public class LayoutCompleteArgs {
    
    private BaseLayoutManager _layoutManager;
    /**
     * Gets the layout manager.
     *
     * @return The layout manager.
     */
    public BaseLayoutManager getLayoutManager() {
        return _layoutManager;
    }
    void setLayoutManager(BaseLayoutManager value) {
        _layoutManager = value;
    }
    
}
