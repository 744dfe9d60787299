/*
 * Stand-in for the Adobe AIR native-extension host API (com.adobe.fre): an ActionScript Array,
 * held as a Java list of FREObjects.
 */
package com.adobe.fre;

import java.util.ArrayList;

/**
 * Keeps elements in a locked Java list; setObjectAt pads with nulls to grow it, while getObjectAt
 * past the end throws.
 */
public class FREArray extends FREObject
{
    private final ArrayList<FREObject> _items = new ArrayList<FREObject>();

    protected FREArray()
    {
        super(null);
    }

    public static FREArray newArray(int numElements)
    {
        FREArray array = new FREArray();
        for (int i = 0; i < numElements; i++)
        {
            array._items.add(null);
        }
        return array;
    }

    public long getLength() throws Exception
    {
        synchronized (_items)
        {
            return _items.size();
        }
    }

    public FREObject getObjectAt(long index) throws Exception
    {
        synchronized (_items)
        {
            return _items.get((int)index);
        }
    }

    public void setObjectAt(long index, FREObject value) throws Exception
    {
        synchronized (_items)
        {
            while (_items.size() <= index)
            {
                _items.add(null);
            }
            _items.set((int)index, value);
        }
    }
}
