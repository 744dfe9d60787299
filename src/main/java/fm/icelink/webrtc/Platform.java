/*
 * Tells whether the media layer runs on Android (a device, or a host that provides the Android
 * runtime) or on a desktop JVM.
 */
package fm.icelink.webrtc;

class Platform
{
    private static Boolean _isAndroid;

    /**
     * True when android.os.Build can be loaded and reports a device fingerprint. On a desktop
     * JVM the class is missing, or its static initialiser fails without the Android runtime.
     */
    public static synchronized boolean isAndroid()
    {
        if (_isAndroid == null)
        {
            boolean result;
            try
            {
                Class<?> build = Class.forName("android.os.Build");
                Object fingerprint = build.getField("FINGERPRINT").get(null);
                result = fingerprint != null;
            }
            catch (Throwable t)
            {
                result = false;
            }
            _isAndroid = result;
        }
        return _isAndroid;
    }
}
