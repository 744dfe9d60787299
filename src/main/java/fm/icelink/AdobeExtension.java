/*
 * Serves as the entry point of an Adobe AIR native extension: createContext returns a new
 * AdobeLink for the context type "AdobeLink" and null for any other type.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import fm.Log;

public class AdobeExtension implements FREExtension {
    public void initialize()
    {
    }

    public FREContext createContext(String s)
    {
        if (s.equals("AdobeLink")) {
            try
            {
                return new AdobeLink();
            }
            catch (Exception ex)
            {
                // Logs a construction failure and hands the runtime a null context instead of
                // throwing.
                Log.error("Could not create Adobe link.", ex);
                return null;
            }
        }
        return null;
    }

    public void dispose()
    {
    }
}
