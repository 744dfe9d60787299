/*
 * Stand-in for the Adobe AIR native-extension host API (com.adobe.fre), which no package
 * registry serves: an FREObject holds a Java value (string, number, boolean) in place of an
 * ActionScript object, with named properties.
 */
package com.adobe.fre;

import java.util.HashMap;

public class FREObject
{
    private Object _value;
    private final HashMap<String, FREObject> _properties = new HashMap<String, FREObject>();

    protected FREObject(Object value)
    {
        _value = value;
    }

    public static FREObject newObject(String value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(int value)
    {
        return new FREObject(Integer.valueOf(value));
    }

    public static FREObject newObject(double value)
    {
        return new FREObject(Double.valueOf(value));
    }

    public static FREObject newObject(boolean value)
    {
        return new FREObject(Boolean.valueOf(value));
    }

    public String getAsString() throws Exception
    {
        if (_value instanceof String)
        {
            return (String)_value;
        }
        // This stub throws IllegalStateException for a non-string value, where the AIR API throws
        // FRETypeMismatchException.
        throw new IllegalStateException("FREObject is not a String.");
    }

    public int getAsInt() throws Exception
    {
        if (_value instanceof Number)
        {
            return ((Number)_value).intValue();
        }
        throw new IllegalStateException("FREObject is not a number.");
    }

    public double getAsDouble() throws Exception
    {
        if (_value instanceof Number)
        {
            return ((Number)_value).doubleValue();
        }
        throw new IllegalStateException("FREObject is not a number.");
    }

    public boolean getAsBool() throws Exception
    {
        if (_value instanceof Boolean)
        {
            return ((Boolean)_value).booleanValue();
        }
        throw new IllegalStateException("FREObject is not a Boolean.");
    }

    public FREObject getProperty(String name) throws Exception
    {
        synchronized (_properties)
        {
            return _properties.get(name);
        }
    }

    public void setProperty(String name, FREObject value) throws Exception
    {
        synchronized (_properties)
        {
            _properties.put(name, value);
        }
    }
}
