/*
 * Relays every video buffer it receives to each registered OutgoingVideoCaptureProvider. All list
 * access goes through one lock, so frames are never delivered while the list is being changed. It
 * shows nothing itself, which is why getControl returns null.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

public class IncomingVideoRenderProvider extends VideoRenderProvider
{
    private ArrayList<OutgoingVideoCaptureProvider> __outgoingCaptureProviders;
    private Object __outgoingCaptureProvidersLock;

    public IncomingVideoRenderProvider()
    {
        __outgoingCaptureProviders = new ArrayList<OutgoingVideoCaptureProvider>();
        __outgoingCaptureProvidersLock = new Object();
    }

    public void addOutgoingCaptureProvider(OutgoingVideoCaptureProvider value)
    {
        synchronized (__outgoingCaptureProvidersLock)
        {
            __outgoingCaptureProviders.add(value);
        }
    }

    public OutgoingVideoCaptureProvider[] getOutgoingCaptureProviders()
    {
        synchronized (__outgoingCaptureProvidersLock)
        {
            // Returns a snapshot array, so callers can iterate it without holding the lock.
            return __outgoingCaptureProviders.toArray(new OutgoingVideoCaptureProvider[] {  });
        }
    }

    public void removeOutgoingCaptureProvider(OutgoingVideoCaptureProvider value)
    {
        synchronized (__outgoingCaptureProvidersLock)
        {
            // Removes only the first matching entry; a provider added twice must be removed twice.
            __outgoingCaptureProviders.remove(value);
        }
    }

    public void render(VideoBuffer buffer)
    {
        synchronized (__outgoingCaptureProvidersLock)
        {
            // addFrame runs under the lock, so a slow provider also delays add and remove calls.
            // All providers share one buffer instance.
            for (OutgoingVideoCaptureProvider provider : __outgoingCaptureProviders)
            {
                provider.addFrame(buffer);
            }
        }
    }

    public void destroy()
    {
    }

    public Object getControl()
    {
        return null;
    }

    public void initialize(VideoRenderInitializeArgs args)
    {
    }
}
