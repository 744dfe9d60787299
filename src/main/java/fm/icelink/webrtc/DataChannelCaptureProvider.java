package fm.icelink.webrtc;

import fm.Delegate;
import fm.DoubleAction;

abstract class DataChannelCaptureProvider extends CaptureProvider {
    private DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> _onFrame;
    public DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> addOnFrame(DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> value) {
        _onFrame = Delegate.combine(_onFrame, value);
        return value;
    }

    private boolean __initialized = false;
    private boolean __running = false;
    private boolean __destroyed = false;
    private Object __initializedLock = new Object();
    private Object __runningLock = new Object();
    private Object __destroyedLock = new Object();

    protected DataChannelCaptureProvider() { }

    public abstract void initialize(DataChannelCaptureInitializeArgs args);
    boolean initializeInternal(DataChannelCaptureInitializeArgs args) {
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

    public abstract void start();
    boolean startInternal() {
        synchronized (__runningLock) {
            // If we are already running, return.
            if (__running) {
                return false;
            }

            // Note that we are now running.
            __running = true;

            // Perform start logic.
            this.start();

            return true;
        }
    }

    public abstract void stop();
    boolean stopInternal() {
        synchronized (__runningLock) {
            // If we are not attempting to run, return.
            if (!__running) {
                return false;
            }

            // Note that we are not running.
            __running = false;

            // Perform stop logic.
            this.stop();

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

    public abstract String getLabel();
        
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

    public boolean getIsRunning() {
        synchronized (__runningLock) {
            return __running;
        }
    }

    protected void raiseFrame(DataChannelBuffer frame) {
        DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> onFrame = _onFrame;
        if (onFrame != null) {
            onFrame.invoke(this, frame);
        }
    }

    public void removeOnFrame(DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> value) {
        _onFrame = Delegate.remove(_onFrame, value);
    }
}
