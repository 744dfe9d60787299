/*
 * Converts the webrtc argument and data-channel types to and from strings, with one static
 * deserialize/serialize pair per type built on fm.Serializer. On the way out, a
 * serialize...Callback writes each field as a string-encoded entry keyed by a fixed name into the
 * map that fm.Serializer hands it. On the way in, fm.Serializer gets a create... factory for the
 * empty object and a deserialize...Callback that receives one key and value at a time, parses the
 * value and assigns the matching field. Nested values, such as a DataChannelInfo inside
 * DataChannelReceiveArgs, are turned into a whole string by their own public serialize method and
 * stored as a single entry, then rebuilt by the matching deserialize method. Enum fields go
 * through small string mappers that fall back to a default on unknown text. Each pair must use the
 * same key names, because only those names link a written field to the setter that restores it.
 */
package fm.icelink.webrtc;

import fm.Crypto;
import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.Global;
import fm.HashMapExtensions;
import fm.NullableBoolean;
import fm.NullableInteger;
import fm.NullableLong;
import fm.SerializeCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member except the empty constructor is static, so no instance state is shared between
 * calls; the methods can be called from anywhere without setup.
 */
class Serializer
{
    public Serializer()
    {
    }

    /**
     * Passed as the factory to deserializeObjectFast. It only builds a default instance; the
     * deserialize callback later overwrites each field whose key appears in the input.
     */
    static AudioCaptureInitializeArgs createAudioCaptureInitializeArgs()
    {
        return new AudioCaptureInitializeArgs();
    }
    /**
     * Writes up to nine entries. The two device numbers are nullable and are skipped when empty,
     * so an object with neither set produces seven keys: clockRate, channels, video, videoWidth,
     * videoHeight, videoFrameRate and videoClockRate.
     */
    static void serializeAudioCaptureInitializeArgsCallback(AudioCaptureInitializeArgs obj, HashMap<String, String> values)
    {
        // Only a device number that holds a value is written. An unset one leaves the key out, and
        // reading the string back then keeps whatever default the new object starts with.
        if (obj.getDeviceNumber().getHasValue())
        {
            HashMapExtensions.getItem(values).put("deviceNumber", fm.Serializer.serializeInteger(new NullableInteger(obj.getDeviceNumber().getValue())));
        }
        
        // Primitive fields are wrapped in a NullableInteger that always holds a value, so these
        // keys are always written, zero included.
        HashMapExtensions.getItem(values).put("clockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getClockRate())));
        
        HashMapExtensions.getItem(values).put("channels", fm.Serializer.serializeInteger(new NullableInteger(obj.getChannels())));
        
        HashMapExtensions.getItem(values).put("video", fm.Serializer.serializeBoolean(new NullableBoolean(obj.getVideo())));
        
        if (obj.getVideoDeviceNumber().getHasValue())
        {
            HashMapExtensions.getItem(values).put("videoDeviceNumber", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoDeviceNumber().getValue())));
        }
        
        HashMapExtensions.getItem(values).put("videoWidth", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoWidth())));
        
        HashMapExtensions.getItem(values).put("videoHeight", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoHeight())));
        
        HashMapExtensions.getItem(values).put("videoFrameRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoFrameRate())));
        
        HashMapExtensions.getItem(values).put("videoClockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoClockRate())));
    }
    /**
     * Called once per key and value. Keys that match no branch are ignored, so extra entries in
     * the input do no harm. Matching uses key.equals, so the comparison is case-sensitive.
     */
    static void deserializeAudioCaptureInitializeArgsCallback(AudioCaptureInitializeArgs obj, String key, String value)
    {
        if (key.equals("deviceNumber"))
        {
            // The parsed NullableInteger is assigned as it is, so a value that parses to "no
            // value" clears the device number instead of leaving the default.
            obj.setDeviceNumber(fm.Serializer.deserializeInteger(value));
        }
        else if (key.equals("clockRate"))
        {
            // Required fields are set only when the parsed value has one, so an empty or
            // unparsable value leaves the default from createAudioCaptureInitializeArgs in place.
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setClockRate(val2.getValue());
            }
        }
        else if (key.equals("channels"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setChannels(val2.getValue());
            }
        }
        else if (key.equals("video"))
        {
            // Same has-value guard as the integer fields, applied to the boolean video flag.
            NullableBoolean val2 = fm.Serializer.deserializeBoolean(value);
            if (val2.getHasValue())
            {
                obj.setVideo(val2.getValue());
            }
        }
        else if (key.equals("videoDeviceNumber"))
        {
            // Like deviceNumber, the nullable video device number is assigned directly, including
            // an empty result.
            obj.setVideoDeviceNumber(fm.Serializer.deserializeInteger(value));
        }
        else if (key.equals("videoWidth"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setVideoWidth(val2.getValue());
            }
        }
        else if (key.equals("videoHeight"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setVideoHeight(val2.getValue());
            }
        }
        else if (key.equals("videoFrameRate"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setVideoFrameRate(val2.getValue());
            }
        }
        else if (key.equals("videoClockRate"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setVideoClockRate(val2.getValue());
            }
        }
    }
    /**
     * Public entry point that rebuilds an AudioCaptureInitializeArgs from a string made by
     * serializeAudioCaptureInitializeArgs.
     */
    public static AudioCaptureInitializeArgs deserializeAudioCaptureInitializeArgs(String values) throws Exception
    {
        AudioCaptureInitializeArgs val = null;
        
        // The anonymous factory returns null if creation throws, and the anonymous callback
        // catches and drops any exception from a single key. A failing key therefore never reaches
        // deserializeObjectFast, and that field keeps its previous value.
        val = fm.Serializer.deserializeObjectFast(values, new EmptyFunction<AudioCaptureInitializeArgs>() { public AudioCaptureInitializeArgs invoke() { try { return Serializer.createAudioCaptureInitializeArgs(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<AudioCaptureInitializeArgs>() { public void invoke(AudioCaptureInitializeArgs obj, String key, String value) { try { Serializer.deserializeAudioCaptureInitializeArgsCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    /**
     * Public counterpart of deserializeAudioCaptureInitializeArgs. Its callback wrapper also
     * catches and discards exceptions thrown while filling the map.
     */
    public static String serializeAudioCaptureInitializeArgs(AudioCaptureInitializeArgs val)
    {
        String temp = null;
        
        // Exceptions thrown inside serializeAudioCaptureInitializeArgsCallback stop the remaining
        // puts for that object, so any entries after the failing field are not written.
        temp = fm.Serializer.serializeObjectFast(val, new SerializeCallback<AudioCaptureInitializeArgs>() { public void invoke(AudioCaptureInitializeArgs obj, HashMap<String, String> values) { try { Serializer.serializeAudioCaptureInitializeArgsCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    static AudioRenderInitializeArgs createAudioRenderInitializeArgs()
    {
        return new AudioRenderInitializeArgs();
    }
    /**
     * Both fields are primitives, so both keys are always written.
     */
    static void serializeAudioRenderInitializeArgsCallback(AudioRenderInitializeArgs obj, HashMap<String, String> values)
    {
        HashMapExtensions.getItem(values).put("clockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getClockRate())));
        
        HashMapExtensions.getItem(values).put("channels", fm.Serializer.serializeInteger(new NullableInteger(obj.getChannels())));
    }
    /**
     * Unlike the capture callbacks, this one returns early on a null key and compares with
     * Global.equals.
     */
    static void deserializeAudioRenderInitializeArgsCallback(AudioRenderInitializeArgs obj, String key, String value)
    {
        if (key == null)
        {
            return;
        }
        
        if (Global.equals(key, "clockRate"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setClockRate(val2.getValue());
            }
        }
        else if (Global.equals(key, "channels"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setChannels(val2.getValue());
            }
        }
    }
    public static AudioRenderInitializeArgs deserializeAudioRenderInitializeArgs(String values) throws Exception
    {
        AudioRenderInitializeArgs val = null;
        
        // Uses the same factory and callback pattern as the capture args, with exceptions caught
        // inside the anonymous classes.
        val = fm.Serializer.deserializeObjectFast(values, new EmptyFunction<AudioRenderInitializeArgs>() { public AudioRenderInitializeArgs invoke() { try { return Serializer.createAudioRenderInitializeArgs(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<AudioRenderInitializeArgs>() { public void invoke(AudioRenderInitializeArgs obj, String key, String value) { try { Serializer.deserializeAudioRenderInitializeArgsCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    public static String serializeAudioRenderInitializeArgs(AudioRenderInitializeArgs val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObjectFast(val, new SerializeCallback<AudioRenderInitializeArgs>() { public void invoke(AudioRenderInitializeArgs obj, HashMap<String, String> values) { try { Serializer.serializeAudioRenderInitializeArgsCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    /**
     * Shared field writer for every type that extends BaseMediaArgs. The LocalStart serialize
     * callbacks call it first and then add their own keys. It has no create method or public pair
     * of its own here.
     */
    static void serializeBaseMediaArgsCallback(BaseMediaArgs obj, HashMap<String, String> values)
    {
        HashMapExtensions.getItem(values).put("audio", fm.Serializer.serializeBoolean(new NullableBoolean(obj.getAudio())));
        
        HashMapExtensions.getItem(values).put("video", fm.Serializer.serializeBoolean(new NullableBoolean(obj.getVideo())));
        
        HashMapExtensions.getItem(values).put("videoWidth", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoWidth())));
        
        HashMapExtensions.getItem(values).put("videoHeight", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoHeight())));
        
        HashMapExtensions.getItem(values).put("videoFrameRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoFrameRate())));
        
        // The scale and source enums are turned into strings by this class's own mappers rather
        // than by fm.Serializer's primitive encoders.
        HashMapExtensions.getItem(values).put("defaultVideoScale", Serializer.serializeLayoutScale(obj.getDefaultVideoScale()));
        
        HashMapExtensions.getItem(values).put("defaultVideoPreviewScale", Serializer.serializeLayoutScale(obj.getDefaultVideoPreviewScale()));
        
        HashMapExtensions.getItem(values).put("defaultVideoSource", Serializer.serializeVideoSource(obj.getDefaultVideoSource()));
        
        // getAudioDeviceNumber already returns a NullableInteger, so it is passed straight to
        // serializeInteger. It is written only when it holds a value.
        if (obj.getAudioDeviceNumber().getHasValue())
        {
            HashMapExtensions.getItem(values).put("audioDeviceNumber", fm.Serializer.serializeInteger(obj.getAudioDeviceNumber()));
        }
        if (obj.getVideoDeviceNumber().getHasValue())
        {
            HashMapExtensions.getItem(values).put("videoDeviceNumber", fm.Serializer.serializeInteger(obj.getVideoDeviceNumber()));
        }
    }
    /**
     * Declares Exception because the LayoutScale and VideoSource mappers it calls declare it. Each
     * caller's anonymous wrapper catches whatever is thrown.
     */
    static void deserializeBaseMediaArgsCallback(BaseMediaArgs obj, String key, String value)
        throws Exception
    {
        // A null key makes key.equals throw here. The exception is caught by the calling wrapper,
        // and that entry is skipped.
        if (key.equals("audio"))
        {
            NullableBoolean val2 = fm.Serializer.deserializeBoolean(value);
            if (val2.getHasValue())
            {
                obj.setAudio(val2.getValue());
            }
        }
        else if (key.equals("video"))
        {
            NullableBoolean val2 = fm.Serializer.deserializeBoolean(value);
            if (val2.getHasValue())
            {
                obj.setVideo(val2.getValue());
            }
        }
        else if (key.equals("videoWidth"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setVideoWidth(val2.getValue());
            }
        }
        else if (key.equals("videoHeight"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setVideoHeight(val2.getValue());
            }
        }
        else if (key.equals("videoFrameRate"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setVideoFrameRate(val2.getValue());
            }
        }
        else if (key.equals("audioDeviceNumber"))
        {
            // The nullable device numbers are assigned directly from the parsed result, with no
            // has-value check.
            obj.setAudioDeviceNumber(fm.Serializer.deserializeInteger(value));
        }
        else if (key.equals("videoDeviceNumber"))
        {
            obj.setVideoDeviceNumber(fm.Serializer.deserializeInteger(value));
        }
        else if (key.equals("defaultVideoScale"))
        {
            // Unknown scale text becomes LayoutScale.Contain inside deserializeLayoutScale, so
            // this setter never receives a value outside the three known scales.
            obj.setDefaultVideoScale(Serializer.deserializeLayoutScale(value));
        }
        else if (key.equals("defaultVideoPreviewScale"))
        {
            obj.setDefaultVideoPreviewScale(Serializer.deserializeLayoutScale(value));
        }
        else if (key.equals("defaultVideoSource"))
        {
            // Unknown source text becomes VideoSource.Camera inside deserializeVideoSource.
            obj.setDefaultVideoSource(Serializer.deserializeVideoSource(value));
        }
    }

    /**
     * Factory for both the single and the array deserializers. The empty label is replaced when a
     * "label" key is present.
     */
    static DataChannelInfo createDataChannelInfo()
        throws Exception
    {
        return new DataChannelInfo("");
    }
    /**
     * The string fields are written only when they are non-null. The synchronization source is a
     * primitive long, so it is always written.
     */
    static void serializeDataChannelInfoCallback(DataChannelInfo obj, HashMap<String, String> values)
    {
        if (obj.getLabel() != null)
        {
            HashMapExtensions.getItem(values).put("label", fm.Serializer.serializeString(obj.getLabel()));
        }
        
        // The field is written under the short key "ssrc", and deserializeDataChannelInfoCallback
        // reads the same key back.
        HashMapExtensions.getItem(values).put("ssrc", fm.Serializer.serializeLong(new NullableLong(obj.getSynchronizationSource())));
        
        if (obj.getCname() != null)
        {
            HashMapExtensions.getItem(values).put("cname", fm.Serializer.serializeString(obj.getCname()));
        }
    }
    /**
     * Null keys are ignored. Label and cname are assigned as parsed, with no null check, while
     * ssrc is set only when the parsed NullableLong has a value.
     */
    static void deserializeDataChannelInfoCallback(DataChannelInfo obj, String key, String value)
        throws Exception
    {
        if (key == null)
        {
            return;
        }
        
        if (Global.equals(key, "label"))
        {
            obj.setLabel(fm.Serializer.deserializeString(value));
        }
        else if (Global.equals(key, "ssrc"))
        {
            NullableLong val2 = fm.Serializer.deserializeLong(value);
            if (val2.getHasValue())
            {
                obj.setSynchronizationSource(val2.getValue());
            }
        }
        else if (Global.equals(key, "cname"))
        {
            obj.setCname(fm.Serializer.deserializeString(value));
        }
    }
    /**
     * Uses deserializeObject rather than the Fast variant, as do the other DataChannelInfo and
     * ReliableData methods. This method is also called by
     * deserializeDataChannelReceiveArgsCallback to rebuild a nested channelInfo entry.
     */
    public static DataChannelInfo deserializeDataChannelInfo(String values) throws Exception
    {
        DataChannelInfo val = null;
        
        val = fm.Serializer.deserializeObject(values, new EmptyFunction<DataChannelInfo>() { public DataChannelInfo invoke() { try { return Serializer.createDataChannelInfo(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<DataChannelInfo>() { public void invoke(DataChannelInfo obj, String key, String value) { try { Serializer.deserializeDataChannelInfoCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    public static String serializeDataChannelInfo(DataChannelInfo val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObject(val, new SerializeCallback<DataChannelInfo>() { public void invoke(DataChannelInfo obj, HashMap<String, String> values) { try { Serializer.serializeDataChannelInfoCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }
    /**
     * Reads a list of DataChannelInfo, building each element with the same factory and per-key
     * callback as the single-object method.
     */
    public static DataChannelInfo[] deserializeDataChannelInfoArray(String values) throws Exception
    {
        ArrayList<DataChannelInfo> val = null;
        
        val = fm.Serializer.deserializeObjectArray(values, new EmptyFunction<DataChannelInfo>() { public DataChannelInfo invoke() { try { return Serializer.createDataChannelInfo(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<DataChannelInfo>() { public void invoke(DataChannelInfo obj, String key, String value) { try { Serializer.deserializeDataChannelInfoCallback(obj, key, value); } catch (Exception ex) { } } });
        
        // A null list from deserializeObjectArray is passed on as a null array rather than an
        // empty one.
        if (val == null)
        {
            return null;
        }
        
        // The zero-length array argument only fixes the element type; toArray allocates an array
        // of the list's size.
        return val.toArray(new DataChannelInfo[0]);
    }
    /**
     * Writes each element of the array through serializeDataChannelInfoCallback, giving the format
     * that deserializeDataChannelInfoArray reads.
     */
    public static String serializeDataChannelInfoArray(DataChannelInfo[] val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObjectArray(val, new SerializeCallback<DataChannelInfo>() { public void invoke(DataChannelInfo obj, HashMap<String, String> values) { try { Serializer.serializeDataChannelInfoCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    static DataChannelReceiveArgs createDataChannelReceiveArgs()
    {
        return new DataChannelReceiveArgs();
    }
    /**
     * Each entry is written only when its getter returns non-null. An args object with neither set
     * produces an empty map.
     */
    static void serializeDataChannelReceiveArgsCallback(DataChannelReceiveArgs obj, HashMap<String, String> values)
    {
        if (obj.getChannelInfo() != null)
        {
            // The nested DataChannelInfo is turned into a complete string by
            // serializeDataChannelInfo and stored as the value of one key.
            HashMapExtensions.getItem(values).put("channelInfo", Serializer.serializeDataChannelInfo(obj.getChannelInfo()));
        }
        
        if (obj.getData() != null)
        {
            HashMapExtensions.getItem(values).put("data", fm.Serializer.serializeString(obj.getData()));
        }
    }
    static void deserializeDataChannelReceiveArgsCallback(DataChannelReceiveArgs obj, String key, String value)
        throws Exception
    {
        if (key == null)
        {
            return;
        }
        
        if (Global.equals(key, "channelInfo"))
        {
            // Rebuilds the nested object from that inner string. If the nested parse throws, the
            // exception propagates here and is dropped by the outer wrapper, leaving channelInfo
            // unset.
            obj.setChannelInfo(Serializer.deserializeDataChannelInfo(value));
        }
        else if (Global.equals(key, "data"))
        {
            obj.setData(fm.Serializer.deserializeString(value));
        }
    }
    /**
     * Public entry point for DataChannelReceiveArgs. The nested channelInfo is decoded during this
     * same pass through deserializeDataChannelInfo.
     */
    public static DataChannelReceiveArgs deserializeDataChannelReceiveArgs(String values) throws Exception
    {
        DataChannelReceiveArgs val = null;
        
        val = fm.Serializer.deserializeObject(values, new EmptyFunction<DataChannelReceiveArgs>() { public DataChannelReceiveArgs invoke() { try { return Serializer.createDataChannelReceiveArgs(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<DataChannelReceiveArgs>() { public void invoke(DataChannelReceiveArgs obj, String key, String value) { try { Serializer.deserializeDataChannelReceiveArgsCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    public static String serializeDataChannelReceiveArgs(DataChannelReceiveArgs val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObject(val, new SerializeCallback<DataChannelReceiveArgs>() { public void invoke(DataChannelReceiveArgs obj, HashMap<String, String> values) { try { Serializer.serializeDataChannelReceiveArgsCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    /**
     * The raw value is first unwrapped by deserializeString and then matched case-sensitively. For
     * example, "cover" gives Cover, while "Cover" or any other text falls through to Contain.
     */
    public static LayoutScale deserializeLayoutScale(String value) throws Exception
    {
        LayoutScale temp = null;
        
        // If deserializeString yields null, val.equals throws here. Callers reached through the
        // anonymous wrappers catch and drop that exception.
        String val = fm.Serializer.deserializeString(value);
        
        if (val.equals("contain"))
        {
            temp = LayoutScale.Contain;
        }
        else if (val.equals("cover"))
        {
            temp = LayoutScale.Cover;
        }
        else if (val.equals("stretch"))
        {
            temp = LayoutScale.Stretch;
        }
        else
        {
            temp = LayoutScale.Contain;
        }
        
        return temp;
    }
    /**
     * Maps the three scales to lower-case names. Any other value, null included, goes through
     * serializeString as null.
     */
    public static String serializeLayoutScale(LayoutScale val)
    {
        String temp = null;
        
        if (val == LayoutScale.Contain)
        {
            temp = "contain";
        }
        else if (val == LayoutScale.Cover)
        {
            temp = "cover";
        }
        else if (val == LayoutScale.Stretch)
        {
            temp = "stretch";
        }
        else
        {
            temp = null;
        }
        
        return fm.Serializer.serializeString(temp);
    }

    /**
     * Factory for LocalStartArgs. Its fields come entirely from BaseMediaArgs.
     */
    static LocalStartArgs createLocalStartArgs()
    {
        return new LocalStartArgs();
    }
    /**
     * LocalStartArgs adds no keys of its own, so both of its callbacks only delegate to the
     * BaseMediaArgs handlers.
     */
    static void serializeLocalStartArgsCallback(LocalStartArgs obj, HashMap<String, String> values)
    {
        Serializer.serializeBaseMediaArgsCallback(obj, values);
    }
    static void deserializeLocalStartArgsCallback(LocalStartArgs obj, String key, String value)
        throws Exception
    {
        Serializer.deserializeBaseMediaArgsCallback(obj, key, value);
    }
    public static LocalStartArgs deserializeLocalStartArgs(String values) throws Exception
    {
        LocalStartArgs val = null;
        
        val = fm.Serializer.deserializeObjectFast(values, new EmptyFunction<LocalStartArgs>() { public LocalStartArgs invoke() { try { return Serializer.createLocalStartArgs(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<LocalStartArgs>() { public void invoke(LocalStartArgs obj, String key, String value) { try { Serializer.deserializeLocalStartArgsCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    public static String serializeLocalStartArgs(LocalStartArgs val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObjectFast(val, new SerializeCallback<LocalStartArgs>() { public void invoke(LocalStartArgs obj, HashMap<String, String> values) { try { Serializer.serializeLocalStartArgsCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    static LocalStartFailureArgs createLocalStartFailureArgs()
    {
        return new LocalStartFailureArgs();
    }
    /**
     * Writes the base media fields first and then the failure. Only the exception's message is
     * stored, not its type or stack trace.
     */
    static void serializeLocalStartFailureArgsCallback(LocalStartFailureArgs obj, HashMap<String, String> values)
    {
        Serializer.serializeBaseMediaArgsCallback(obj, values);
        
        if (obj.getException() != null)
        {
            // The message itself may be null even when the exception is not; it is still passed to
            // serializeString.
            HashMapExtensions.getItem(values).put("exceptionMessage", fm.Serializer.serializeString(obj.getException().getMessage()));
        }
    }
    static void deserializeLocalStartFailureArgsCallback(LocalStartFailureArgs obj, String key, String value)
        throws Exception
    {
        // The failure-specific key is checked first; every other key, including a null one, is
        // handed to the base handler.
        if ((key != null) && Global.equals(key, "exceptionMessage"))
        {
            // Rebuilds the failure as a plain Exception holding the stored message. The original
            // exception type and stack trace do not survive the round trip.
            obj.setException(new Exception(fm.Serializer.deserializeString(value)));
        }
        else
        {
            Serializer.deserializeBaseMediaArgsCallback(obj, key, value);
        }
    }
    public static LocalStartFailureArgs deserializeLocalStartFailureArgs(String values) throws Exception
    {
        LocalStartFailureArgs val = null;
        
        val = fm.Serializer.deserializeObjectFast(values, new EmptyFunction<LocalStartFailureArgs>() { public LocalStartFailureArgs invoke() { try { return Serializer.createLocalStartFailureArgs(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<LocalStartFailureArgs>() { public void invoke(LocalStartFailureArgs obj, String key, String value) { try { Serializer.deserializeLocalStartFailureArgsCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    public static String serializeLocalStartFailureArgs(LocalStartFailureArgs val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObjectFast(val, new SerializeCallback<LocalStartFailureArgs>() { public void invoke(LocalStartFailureArgs obj, HashMap<String, String> values) { try { Serializer.serializeLocalStartFailureArgsCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    /**
     * Factory for LocalStartSuccessArgs, which, like LocalStartArgs, carries only the base media
     * fields.
     */
    static LocalStartSuccessArgs createLocalStartSuccessArgs()
    {
        return new LocalStartSuccessArgs();
    }
    /**
     * Success args add nothing beyond BaseMediaArgs, so serializing them writes exactly the base
     * keys.
     */
    static void serializeLocalStartSuccessArgsCallback(LocalStartSuccessArgs obj, HashMap<String, String> values)
    {
        Serializer.serializeBaseMediaArgsCallback(obj, values);
    }
    static void deserializeLocalStartSuccessArgsCallback(LocalStartSuccessArgs obj, String key, String value)
        throws Exception
    {
        Serializer.deserializeBaseMediaArgsCallback(obj, key, value);
    }
    public static LocalStartSuccessArgs deserializeLocalStartSuccessArgs(String values) throws Exception
    {
        LocalStartSuccessArgs val = null;
        
        val = fm.Serializer.deserializeObjectFast(values, new EmptyFunction<LocalStartSuccessArgs>() { public LocalStartSuccessArgs invoke() { try { return Serializer.createLocalStartSuccessArgs(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<LocalStartSuccessArgs>() { public void invoke(LocalStartSuccessArgs obj, String key, String value) { try { Serializer.deserializeLocalStartSuccessArgsCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    public static String serializeLocalStartSuccessArgs(LocalStartSuccessArgs val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObjectFast(val, new SerializeCallback<LocalStartSuccessArgs>() { public void invoke(LocalStartSuccessArgs obj, HashMap<String, String> values) { try { Serializer.serializeLocalStartSuccessArgsCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    /**
     * Factory for both ReliableDataChannel deserializers. Fields whose keys are missing from the
     * input keep whatever this constructor call sets.
     */
    static ReliableDataChannel createReliableDataChannel()
    {
        return new ReliableDataChannel(false, "", "");
    }
    /**
     * Each of the three strings is written only when it is non-null. Reading back then keeps the
     * constructor's value for any key that was left out.
     */
    static void serializeReliableDataChannelCallback(ReliableDataChannel obj, HashMap<String, String> values)
    {
        if (obj.getLabel() != null)
        {
            HashMapExtensions.getItem(values).put("label", fm.Serializer.serializeString(obj.getLabel()));
        }
        
        if (obj.getSubprotocol() != null)
        {
            HashMapExtensions.getItem(values).put("subprotocol", fm.Serializer.serializeString(obj.getSubprotocol()));
        }
        
        if (obj.getIdentifier() != null)
        {
            HashMapExtensions.getItem(values).put("identifier", fm.Serializer.serializeString(obj.getIdentifier()));
        }
        
        // The unordered flag is a primitive boolean, so it is always written.
        HashMapExtensions.getItem(values).put("unordered", fm.Serializer.serializeBoolean(new NullableBoolean(obj.getUnordered())));
    }
    /**
     * Null keys return early. The string fields are assigned as parsed, and unordered is set only
     * when the parsed NullableBoolean has a value.
     */
    static void deserializeReliableDataChannelCallback(ReliableDataChannel obj, String key, String value)
        throws Exception
    {
        if (key == null)
        {
            return;
        }
        
        if (Global.equals(key, "label"))
        {
            obj.setLabel(fm.Serializer.deserializeString(value));
        }
        else if (Global.equals(key, "subprotocol"))
        {
            obj.setSubprotocol(fm.Serializer.deserializeString(value));
        }
        else if (Global.equals(key, "identifier"))
        {
            obj.setIdentifier(fm.Serializer.deserializeString(value));
        }
        else if (Global.equals(key, "unordered"))
        {
            NullableBoolean val2 = fm.Serializer.deserializeBoolean(value);
            if (val2.getHasValue())
            {
                obj.setUnordered(val2.getValue());
            }
        }
    }
    /**
     * Public entry point for one channel. deserializeReliableDataReceiveArgsCallback also calls it
     * to rebuild the nested "channel" entry.
     */
    public static ReliableDataChannel deserializeReliableDataChannel(String values) throws Exception
    {
        ReliableDataChannel val = null;
        
        val = fm.Serializer.deserializeObject(values, new EmptyFunction<ReliableDataChannel>() { public ReliableDataChannel invoke() { try { return Serializer.createReliableDataChannel(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<ReliableDataChannel>() { public void invoke(ReliableDataChannel obj, String key, String value) { try { Serializer.deserializeReliableDataChannelCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    public static String serializeReliableDataChannel(ReliableDataChannel val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObject(val, new SerializeCallback<ReliableDataChannel>() { public void invoke(ReliableDataChannel obj, HashMap<String, String> values) { try { Serializer.serializeReliableDataChannelCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }
    /**
     * Reads a list of channels with the same factory and callback, and passes a null list on as a
     * null array.
     */
    public static ReliableDataChannel[] deserializeReliableDataChannelArray(String values) throws Exception
    {
        ArrayList<ReliableDataChannel> val = null;
        
        val = fm.Serializer.deserializeObjectArray(values, new EmptyFunction<ReliableDataChannel>() { public ReliableDataChannel invoke() { try { return Serializer.createReliableDataChannel(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<ReliableDataChannel>() { public void invoke(ReliableDataChannel obj, String key, String value) { try { Serializer.deserializeReliableDataChannelCallback(obj, key, value); } catch (Exception ex) { } } });
        
        if (val == null)
        {
            return null;
        }
        
        return val.toArray(new ReliableDataChannel[0]);
    }
    /**
     * Counterpart of deserializeReliableDataChannelArray. Every element goes through
     * serializeReliableDataChannelCallback.
     */
    public static String serializeReliableDataChannelArray(ReliableDataChannel[] val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObjectArray(val, new SerializeCallback<ReliableDataChannel>() { public void invoke(ReliableDataChannel obj, HashMap<String, String> values) { try { Serializer.serializeReliableDataChannelCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    static ReliableDataReceiveArgs createReliableDataReceiveArgs()
    {
        return new ReliableDataReceiveArgs();
    }
    /**
     * A receive event may carry text, bytes, or both; each is written under its own key only when
     * non-null.
     */
    static void serializeReliableDataReceiveArgsCallback(ReliableDataReceiveArgs obj, HashMap<String, String> values)
    {
        if (obj.getChannel() != null)
        {
            HashMapExtensions.getItem(values).put("channel", Serializer.serializeReliableDataChannel(obj.getChannel()));
        }
        
        if (obj.getDataString() != null)
        {
            HashMapExtensions.getItem(values).put("dataString", fm.Serializer.serializeString(obj.getDataString()));
        }
        
        if (obj.getDataBytes() != null)
        {
            // The byte payload is Base64-encoded with Crypto and then stored as an ordinary string
            // value.
            HashMapExtensions.getItem(values).put("dataBytes", fm.Serializer.serializeString(Crypto.base64Encode(obj.getDataBytes())));
        }
    }
    /**
     * Null keys return early. Each recognised key fills exactly one field, so text and bytes are
     * restored independently of each other.
     */
    static void deserializeReliableDataReceiveArgsCallback(ReliableDataReceiveArgs obj, String key, String value)
        throws Exception
    {
        if (key == null)
        {
            return;
        }
        
        if (Global.equals(key, "channel"))
        {
            // The nested channel string is parsed by deserializeReliableDataChannel. An exception
            // there propagates to the outer wrapper, which drops it, leaving the channel unset.
            obj.setChannel(Serializer.deserializeReliableDataChannel(value));
        }
        else if (Global.equals(key, "dataString"))
        {
            obj.setDataString(fm.Serializer.deserializeString(value));
        }
        else if (Global.equals(key, "dataBytes"))
        {
            // Reverses the encoding in two steps: deserializeString unwraps the stored string, and
            // base64Decode turns it back into bytes.
            obj.setDataBytes(Crypto.base64Decode(fm.Serializer.deserializeString(value)));
        }
    }
    public static ReliableDataReceiveArgs deserializeReliableDataReceiveArgs(String values) throws Exception
    {
        ReliableDataReceiveArgs val = null;
        
        val = fm.Serializer.deserializeObject(values, new EmptyFunction<ReliableDataReceiveArgs>() { public ReliableDataReceiveArgs invoke() { try { return Serializer.createReliableDataReceiveArgs(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<ReliableDataReceiveArgs>() { public void invoke(ReliableDataReceiveArgs obj, String key, String value) { try { Serializer.deserializeReliableDataReceiveArgsCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    public static String serializeReliableDataReceiveArgs(ReliableDataReceiveArgs val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObject(val, new SerializeCallback<ReliableDataReceiveArgs>() { public void invoke(ReliableDataReceiveArgs obj, HashMap<String, String> values) { try { Serializer.serializeReliableDataReceiveArgsCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    static VideoCaptureInitializeArgs createVideoCaptureInitializeArgs()
    {
        return new VideoCaptureInitializeArgs();
    }
    /**
     * Mirror image of the audio capture writer, with video as the main stream and audio as the
     * optional companion. The two nullable device numbers are skipped when empty, so up to nine
     * keys are written.
     */
    static void serializeVideoCaptureInitializeArgsCallback(VideoCaptureInitializeArgs obj, HashMap<String, String> values)
    {
        if (obj.getDeviceNumber().getHasValue())
        {
            HashMapExtensions.getItem(values).put("deviceNumber", fm.Serializer.serializeInteger(new NullableInteger(obj.getDeviceNumber().getValue())));
        }
        
        HashMapExtensions.getItem(values).put("width", fm.Serializer.serializeInteger(new NullableInteger(obj.getWidth())));
        
        HashMapExtensions.getItem(values).put("height", fm.Serializer.serializeInteger(new NullableInteger(obj.getHeight())));
        
        HashMapExtensions.getItem(values).put("frameRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getFrameRate())));
        
        HashMapExtensions.getItem(values).put("clockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getClockRate())));
        
        HashMapExtensions.getItem(values).put("audio", fm.Serializer.serializeBoolean(new NullableBoolean(obj.getAudio())));
        
        if (obj.getAudioDeviceNumber().getHasValue())
        {
            HashMapExtensions.getItem(values).put("audioDeviceNumber", fm.Serializer.serializeInteger(new NullableInteger(obj.getAudioDeviceNumber().getValue())));
        }
        
        HashMapExtensions.getItem(values).put("audioClockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getAudioClockRate())));
        
        HashMapExtensions.getItem(values).put("audioChannels", fm.Serializer.serializeInteger(new NullableInteger(obj.getAudioChannels())));
    }
    /**
     * Uses key.equals like the audio capture callback. The audio keys are checked in a different
     * order from the one in which they are written; order does not matter because each key is
     * matched independently.
     */
    static void deserializeVideoCaptureInitializeArgsCallback(VideoCaptureInitializeArgs obj, String key, String value)
    {
        if (key.equals("deviceNumber"))
        {
            // The nullable device numbers are assigned directly, so an empty parse result clears
            // them.
            obj.setDeviceNumber(fm.Serializer.deserializeInteger(value));
        }
        else if (key.equals("width"))
        {
            // Primitive fields change only when the parsed NullableInteger has a value; otherwise
            // the factory default stays.
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setWidth(val2.getValue());
            }
        }
        else if (key.equals("height"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setHeight(val2.getValue());
            }
        }
        else if (key.equals("frameRate"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setFrameRate(val2.getValue());
            }
        }
        else if (key.equals("clockRate"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setClockRate(val2.getValue());
            }
        }
        else if (key.equals("audio"))
        {
            NullableBoolean val2 = fm.Serializer.deserializeBoolean(value);
            if (val2.getHasValue())
            {
                obj.setAudio(val2.getValue());
            }
        }
        else if (key.equals("audioDeviceNumber"))
        {
            obj.setAudioDeviceNumber(fm.Serializer.deserializeInteger(value));
        }
        else if (key.equals("audioChannels"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setAudioChannels(val2.getValue());
            }
        }
        else if (key.equals("audioClockRate"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setAudioClockRate(val2.getValue());
            }
        }
    }
    /**
     * Public entry point pairing createVideoCaptureInitializeArgs with the per-key callback above.
     * Exceptions from individual keys are absorbed by the anonymous wrapper.
     */
    public static VideoCaptureInitializeArgs deserializeVideoCaptureInitializeArgs(String values) throws Exception
    {
        VideoCaptureInitializeArgs val = null;
        
        val = fm.Serializer.deserializeObjectFast(values, new EmptyFunction<VideoCaptureInitializeArgs>() { public VideoCaptureInitializeArgs invoke() { try { return Serializer.createVideoCaptureInitializeArgs(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<VideoCaptureInitializeArgs>() { public void invoke(VideoCaptureInitializeArgs obj, String key, String value) { try { Serializer.deserializeVideoCaptureInitializeArgsCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    public static String serializeVideoCaptureInitializeArgs(VideoCaptureInitializeArgs val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObjectFast(val, new SerializeCallback<VideoCaptureInitializeArgs>() { public void invoke(VideoCaptureInitializeArgs obj, HashMap<String, String> values) { try { Serializer.serializeVideoCaptureInitializeArgsCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    static VideoRenderInitializeArgs createVideoRenderInitializeArgs()
    {
        return new VideoRenderInitializeArgs();
    }
    /**
     * Only the clock rate is carried for video rendering, so the map always holds exactly one
     * entry.
     */
    static void serializeVideoRenderInitializeArgsCallback(VideoRenderInitializeArgs obj, HashMap<String, String> values)
    {
        HashMapExtensions.getItem(values).put("clockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getClockRate())));
    }
    /**
     * Returns early on a null key; the single recognised key is set only when its parsed value is
     * present.
     */
    static void deserializeVideoRenderInitializeArgsCallback(VideoRenderInitializeArgs obj, String key, String value)
    {
        if (key == null)
        {
            return;
        }
        
        if (Global.equals(key, "clockRate"))
        {
            NullableInteger val2 = fm.Serializer.deserializeInteger(value);
            if (val2.getHasValue())
            {
                obj.setClockRate(val2.getValue());
            }
        }
    }
    /**
     * Same factory and callback pattern as the other render args, using the Fast variants.
     */
    public static VideoRenderInitializeArgs deserializeVideoRenderInitializeArgs(String values) throws Exception
    {
        VideoRenderInitializeArgs val = null;
        
        val = fm.Serializer.deserializeObjectFast(values, new EmptyFunction<VideoRenderInitializeArgs>() { public VideoRenderInitializeArgs invoke() { try { return Serializer.createVideoRenderInitializeArgs(); } catch (Exception ex) { return null; } } }, new DeserializeCallback<VideoRenderInitializeArgs>() { public void invoke(VideoRenderInitializeArgs obj, String key, String value) { try { Serializer.deserializeVideoRenderInitializeArgsCallback(obj, key, value); } catch (Exception ex) { } } });
        
        return val;
    }
    public static String serializeVideoRenderInitializeArgs(VideoRenderInitializeArgs val)
    {
        String temp = null;
        
        temp = fm.Serializer.serializeObjectFast(val, new SerializeCallback<VideoRenderInitializeArgs>() { public void invoke(VideoRenderInitializeArgs obj, HashMap<String, String> values) { try { Serializer.serializeVideoRenderInitializeArgsCallback(obj, values); } catch (Exception ex) { } } });
        
        return temp;
    }

    /**
     * Unwraps the value with deserializeString and matches it case-sensitively. "screen" gives
     * Screen, while "camera" and any unrecognised text both give Camera.
     */
    public static VideoSource deserializeVideoSource(String value) throws Exception
    {
        VideoSource temp = null;
        
        String val = fm.Serializer.deserializeString(value);
        
        if (val.equals("camera"))
        {
            temp = VideoSource.Camera;
        }
        else if (val.equals("screen"))
        {
            temp = VideoSource.Screen;
        }
        else
        {
            temp = VideoSource.Camera;
        }
        
        return temp;
    }
    /**
     * Counterpart of deserializeVideoSource. An unmatched value, null included, is passed to
     * serializeString as null rather than defaulting to "camera".
     */
    public static String serializeVideoSource(VideoSource val)
    {
        String temp = null;
        
        if (val == VideoSource.Camera)
        {
            temp = "camera";
        }
        else if (val == VideoSource.Screen)
        {
            temp = "screen";
        }
        else
        {
            temp = null;
        }
        
        return fm.Serializer.serializeString(temp);
    }
}
