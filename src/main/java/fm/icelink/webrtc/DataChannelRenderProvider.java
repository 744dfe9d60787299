package fm.icelink.webrtc;

abstract class DataChannelRenderProvider extends RenderProvider {
    public abstract void initialize(DataChannelRenderInitializeArgs args);
    boolean initializeInternal(DataChannelRenderInitializeArgs args) {
        synchronized (__initializedLock) {
            // If we have already initialized, exit.
            if (__initialized) {
                return false;
            }

            // Note that we have now initialized.
            __initialized = true;

            // Perform initialize logic.
            this.initialize(args);

            return true;
        }
    }

    public abstract void destroy();
    boolean destroyInternal() {
        synchronized (__destroyedLock) {
            // If we have already destroyed, exit.
            if (__destroyed) {
                return false;
            }

            // Note that we have now destroyed.
            __destroyed = true;

            // Perform destroy logic.
            this.destroy();

            return true;
        }
    }

    public abstract int render(DataChannelBuffer dataChannelBuffer);

    public boolean getIsDestroyed() {
        synchronized (__destroyedLock) {
            return __destroyed;
        }
    }

    public boolean getIsInitialized() {
        synchronized (__initializedLock) {
            return __initialized;
        }
    }

    private boolean __initialized = false;
    private boolean __destroyed = false;
    private Object __initializedLock = new Object();
    private Object __destroyedLock = new Object();

    protected DataChannelRenderProvider() { }
}
