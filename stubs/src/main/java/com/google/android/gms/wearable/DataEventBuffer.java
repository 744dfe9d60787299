/*
 * Stand-in for Google Play services (com.google.android.gms: common API client and Wearable), whose
 * client talks to the Play services app, which is not here. The Wearable API connects, but no
 * watch is near: the node list is empty and nothing arrives from one.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    public DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<DataEvent>(events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    public void release() {
        events.clear();
    }
}
