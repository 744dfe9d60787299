/*
 * Stand-in for the Adobe AIR native-extension host API (com.adobe.fre): an extension context.
 * The host calls its functions by name; status events the context dispatches are queued for the
 * host to take in order, as the AIR runtime queues them for ActionScript listeners.
 */
package com.adobe.fre;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class FREContext
{
    private final LinkedBlockingQueue<String[]> _statusEvents = new LinkedBlockingQueue<String[]>();
    private volatile FREObject _actionScriptData;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /**
     * Queues a status event (code, level) for the host.
     */
    public void dispatchStatusEventAsync(String code, String level)
    {
        _statusEvents.add(new String[] { code, level });
    }

    /**
     * Host side: takes the next status event as { code, level }, waiting up to a timeout; null if none came.
     */
    public String[] takeStatusEvent(long timeoutMillis) throws InterruptedException
    {
        return _statusEvents.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public FREObject getActionScriptData() throws Exception
    {
        return _actionScriptData;
    }

    public void setActionScriptData(FREObject value) throws Exception
    {
        _actionScriptData = value;
    }
}
