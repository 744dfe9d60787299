/*
 * Base for audio sinks. A caller initializes the provider once with a clock rate and channel
 * count, then feeds AudioBuffers through renderInternal. renderInternal silences or volume-scales
 * the 16-bit samples in place and then hands the buffer to the subclass's render. Mute state has
 * its own lock, and each real change raises the muted or unmuted event. Initialization and
 * destruction each run the subclass hook at most once, under separate locks.
 */
package fm.icelink.webrtc;

import fm.Delegate;
import fm.MathAssistant;
import fm.SingleAction;

public abstract class AudioRenderProvider extends RenderProvider
{
    private int __channels;
    private int __clockRate;
    private boolean __isMuted;
    /**
     * Volatile so other threads see it true for the length of a renderInternal call and false
     * afterwards, including when render throws.
     */
    private volatile boolean __isRendering;
    private SingleAction<AudioRenderMutedArgs> _onMuted;
    /**
     * Handlers are combined into one delegate. The same value is returned so the caller can keep
     * it for removeOnMuted.
     */
    public SingleAction<AudioRenderMutedArgs> addOnMuted(SingleAction<AudioRenderMutedArgs> value)
    {
        _onMuted = Delegate.<AudioRenderMutedArgs>combine(_onMuted, value);

        return value;
    }
    
    private SingleAction<AudioRenderUnmutedArgs> _onUnmuted;
    public SingleAction<AudioRenderUnmutedArgs> addOnUnmuted(SingleAction<AudioRenderUnmutedArgs> value)
    {
        _onUnmuted = Delegate.<AudioRenderUnmutedArgs>combine(_onUnmuted, value);

        return value;
    }
    
    private Object __mutedLock = new Object();

    protected AudioRenderProvider()
    {

    }

    /**
     * Returns true only on the first call; later calls leave the subclass alone and return false.
     * The flag is set before destroy runs, so a destroy that throws still counts as destroyed.
     */
    boolean destroyInternal() throws Exception
    {
        synchronized (__destroyedLock)
        {
            // if not already been destroyed
            if (!__destroyed)
            {
                // flag as destroyed
                __destroyed = true;

                // destroy this
                destroy();
                return true;
            }

            return false;
        }
    }

    public int getChannels()
    {
        return __channels;
    }

    public int getClockRate()
    {
        return __clockRate;
    }

    private boolean __destroyed;
    private Object __destroyedLock;
    public boolean getIsDestroyed()
    {
        synchronized (__destroyedLock)
        {
            return __destroyed;
        }
    }

    private boolean __initialized;
    private Object __initializedLock;
    public boolean getIsInitialized()
    {
        synchronized (__initializedLock)
        {
            return __initialized;
        }
    }

    public boolean getIsMuted()
    {
        synchronized (__mutedLock)
        {
            return __isMuted;
        }
    }

    public boolean getIsRendering()
    {
        return __isRendering;
    }

    private float __volume;
    public float getVolume()
    {
        return __volume;
    }

    /**
     * Clock rate and channels are stored before initialize runs, so the subclass can read them
     * through getClockRate and getChannels inside its hook. Only the first call acts and returns
     * true. The flag is set first, so a failed initialize is not retried.
     */
    boolean initializeInternal(AudioRenderInitializeArgs args) throws Exception
    {
        synchronized (__initializedLock)
        {
            if (!__initialized)
            {
                __initialized = true;

                __clockRate = args.getClockRate();
                __channels = args.getChannels();

                initialize(args);

                return true;
            }

            return false;
        }
    }

    /**
     * Returns false without raising the event when already muted. The delegate is copied to a
     * local after the lock is released, so handlers run outside the lock and a concurrent
     * removeOnMuted cannot null it between the check and the invoke.
     */
    public boolean mute()
    {
        synchronized (__mutedLock)
        {
            if (!__isMuted)
            {
                __isMuted = true;
            }
            else
            {
                return false;
            }
        }

        SingleAction<AudioRenderMutedArgs> onMuted = _onMuted;
        if (onMuted != null)
        {
            AudioRenderMutedArgs args = new AudioRenderMutedArgs();
            {
                args.setRenderProvider(this);
            }
            onMuted.invoke(args);
        }

        return true;
    }

    public void removeOnMuted(SingleAction<AudioRenderMutedArgs> value)
    {
        _onMuted = Delegate.<AudioRenderMutedArgs>remove(_onMuted, value);
    }

    public void removeOnUnmuted(SingleAction<AudioRenderUnmutedArgs> value)
    {
        _onUnmuted = Delegate.<AudioRenderUnmutedArgs>remove(_onUnmuted, value);
    }

    void renderInternal(AudioBuffer buffer) throws Exception
    {
        try
        {
            __isRendering = true;

            if (getIsMuted())
            {
                // Muting takes priority over volume, and the silenced buffer is still passed on to
                // render.
                buffer.mute();
            }
            else if (getVolume() != 1)
            {
                // Each step reads one 16-bit sample at byte offset i, scales it, clamps it to the
                // short range and writes it back in place, so i advances by 2. Example: volume 1.5
                // turns 25000 into 37500, which is clamped to 32767. Volume 0.5 turns -3 into
                // -1.5, which the cast truncates to -1.
                int i = buffer.getIndex();
                while (i < buffer.getIndex() + buffer.getLength())
                {
                    float value = SoundUtility.readPcmShort(buffer.getData(), i) *
                        getVolume();

                    if (value > Short.MAX_VALUE)
                    {
                        value = Short.MAX_VALUE;
                    }

                    if (value < Short.MIN_VALUE)
                    {
                        value = Short.MIN_VALUE;
                    }

                    SoundUtility.writePcmShort(
                        (short)value,
                        buffer.getData(),
                        i);

                    i += 2;
                }
            }

            render(buffer);
        }
        finally
        {
            __isRendering = false;
        }
    }

    /**
     * Negative values become 0, and there is no upper limit because renderInternal clamps the
     * scaled samples instead.
     */
    public void setVolume(float value)
    {
        __volume = MathAssistant.max(value, 0f);
    }

    public boolean unmute()
    {
        synchronized (__mutedLock)
        {
            if (__isMuted)
            {
                __isMuted = false;
            }
            else
            {
                return false;
            }
        }

        SingleAction<AudioRenderUnmutedArgs> onUnmuted = _onUnmuted;
        if (onUnmuted != null)
        {
            AudioRenderUnmutedArgs args = new AudioRenderUnmutedArgs();
            {
                args.setRenderProvider(this);
            }
            onUnmuted.invoke(args);
        }

        return true;
    }

    public abstract void destroy() throws Exception;

    {
        // The instance initializer runs before the constructor body, so the locks exist before any
        // getter or Internal method can use them. Volume starting at 1 makes renderInternal skip
        // scaling.
        __volume = 1;
        __initialized = false;
        __destroyed = false;
        __initializedLock = new Object();
        __destroyedLock = new Object();
    }

    public abstract void initialize(AudioRenderInitializeArgs args) throws Exception;

    /**
     * Receives the buffer after renderInternal has applied muting or volume scaling.
     */
    public abstract void render(AudioBuffer buffer) throws Exception;
}
