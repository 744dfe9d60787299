/*
 * Keeps a list of OutgoingAudioCaptureProvider targets guarded by a lock. add, remove, render and
 * the snapshot getter all synchronize on that same lock, so render never iterates a list that is
 * being changed.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

/**
 * Forwards incoming audio to outgoing audio capture providers.
 */
public class IncomingAudioRenderProvider extends AudioRenderProvider
{
    private ArrayList<OutgoingAudioCaptureProvider> __outgoingCaptureProviders;
    private Object __outgoingCaptureProvidersLock;

    public IncomingAudioRenderProvider()
    {
        __outgoingCaptureProviders = new ArrayList<OutgoingAudioCaptureProvider>();
        __outgoingCaptureProvidersLock = new Object();
    }

    public void addOutgoingCaptureProvider(OutgoingAudioCaptureProvider value)
    {
        synchronized (__outgoingCaptureProvidersLock)
        {
            __outgoingCaptureProviders.add(value);
        }
    }

    public OutgoingAudioCaptureProvider[] getOutgoingCaptureProviders()
    {
        synchronized (__outgoingCaptureProvidersLock)
        {
            // Returns a snapshot array, so callers can iterate it without holding the lock.
            return __outgoingCaptureProviders.toArray(new OutgoingAudioCaptureProvider[] {  });
        }
    }

    public void removeOutgoingCaptureProvider(OutgoingAudioCaptureProvider value)
    {
        synchronized (__outgoingCaptureProvidersLock)
        {
            // Removes only the first matching entry, so a provider added twice keeps receiving
            // buffers until it is removed twice.
            __outgoingCaptureProviders.remove(value);
        }
    }

    public void render(AudioBuffer buffer)
    {
        synchronized (__outgoingCaptureProvidersLock)
        {
            // addFrame runs while the lock is held, so a slow provider delays add, remove and
            // later render calls. Every provider receives the same buffer instance.
            for (OutgoingAudioCaptureProvider provider : __outgoingCaptureProviders)
            {
                provider.addFrame(buffer);
            }
        }
    }

    public void destroy()
    {
    }

    public void initialize(AudioRenderInitializeArgs args)
    {
    }
}
