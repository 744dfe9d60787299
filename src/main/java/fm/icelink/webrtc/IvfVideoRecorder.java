/*
 * Writes VP8 frames into an IVF container file. Calls must come in this order: construct (which
 * rejects any encoding but VP8), open (which picks an unused file name and writes the 32-byte
 * header), write frames, then close (which patches width, height and frame count into the header
 * and closes the file). Frames are skipped until the first VP8 key frame arrives and until a
 * positive width and height are known. The volatile _writing and _closing flags let close wait for
 * a write running on another thread before it rewrites the header.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.DateExtensions;
import fm.Encoding;
import fm.File;
import fm.FileAccess;
import fm.FileStream;
import fm.Global;
import fm.IntegerExtensions;
import fm.ManagedThread;
import fm.StringExtensions;

public class IvfVideoRecorder
{
    private int _frameCount;
    private int _width;
    private int _height;
    /**
     * Running presentation time in clock-rate units. It is -1 until the first frame that gets a
     * generated timestamp.
     */
    private long _presentationTimestamp;
    /**
     * Wall-clock millisecond value of the previous frame that got a generated timestamp.
     */
    private long _lastTimestamp;
    private boolean __isVp8;
    private File _file;
    private FileStream _fileStream;
    private volatile boolean _keyFrameWritten;
    private volatile boolean _writing;
    private volatile boolean _closing;

    public void close() throws Exception
    {
        // _closing is set before waiting so performWrite starts no new frames. The loop then polls
        // every millisecond until any write in progress ends, so the header patch does not mix
        // with frame bytes.
        _closing = true;

        while (_writing)
        {
            ManagedThread.sleep(1);
        }

        // Assumes open was called, since updateHeader writes through _fileStream.
        updateHeader();

        if (_file != null)
        {
            _file.close();
            _file = null;
        }
    }

    public int getClockRate()
    {
        return __clockRate;
    }
    private int __clockRate;

    public String getEncodingName()
    {
        return __encodingName;
    }
    private String __encodingName;

    public String getPath()
    {
        return __path;
    }
    private String __path;

    public String getSuffix()
    {
        return __suffix;
    }
    private String __suffix = "";

    public IvfVideoRecorder(String path, String encodingName) throws Exception
    {
        // 90000 is the usual RTP video clock rate.
        this(path, encodingName, 90000);
    }

    public IvfVideoRecorder(String path, String encodingName, int clockRate) throws Exception
    {
        this._writing = false;
        this._closing = false;
        this.__suffix = "";

        // Compares case-insensitively with the VP8 encoding name. Anything else throws, so __isVp8
        // is always true in a constructed instance.
        if (Global.equals(StringExtensions.toLower(encodingName), StringExtensions.toLower(VideoStream.getVp8EncodingName())))
        {
            this.__isVp8 = true;
        }
        else
        {
            throw new Exception(StringExtensions.concat("IVF video recorder does not support the '", encodingName, "' codec."));
        }

        this.__path = path;
        this.__encodingName = encodingName;
        this.__clockRate = clockRate;
    }

    public String open() throws Exception
    {
        String suffix = "";
        int n = 1;
        String path = getPath();

        _file = new File(path);

        // Example: if "rec.ivf" exists, the loop tries "rec-1.ivf", then "rec-2.ivf", until a name
        // is free. The extension is split off at the last '.', so the path must contain a dot.
        while (_file.exists())
        {
            String suffixExtension = getPath().substring(StringExtensions.lastIndexOf(getPath(), "."));
            String suffixName = StringExtensions.substring(getPath(), 0, StringExtensions.getLength(getPath()) - StringExtensions.getLength(suffixExtension));
            suffix = StringExtensions.concat("-", IntegerExtensions.toString(n));
            path = StringExtensions.concat(suffixName, suffix, suffixExtension);

            _file = new File(path);

            n++;
        }

        // The chosen suffix, such as "-2", or empty when the original path was free; getSuffix
        // returns it.
        __suffix = suffix;

        _file.open(FileAccess.Write);
        _fileStream = new FileStream(_file);
        // IVF header and frame fields are little-endian.
        _fileStream.setLittleEndian(true);

        _presentationTimestamp = -1;
        _lastTimestamp = 0;
        _frameCount = 0;
        _width = 0;
        _height = 0;
        _keyFrameWritten = false;

        // Width, height and frame count are written as zero here; updateHeader fills them in on
        // close.
        writeHeader();

        return path;
    }

    private boolean performWrite(byte[] payload, long timestamp)
    {
        // Frames before the first key frame are dropped, since a decoder cannot start from them.
        if (_keyFrameWritten == false && __isVp8)
        {
            if (Vp8Padep.isKeyFrame(payload))
            {
                _keyFrameWritten = true;
            }
            else
            {
                return false;
            }
        }

        // _closing is checked again after _writing is set. This catches a close that began between
        // the two steps, and close itself waits while _writing is true.
        if (_width > 0 && _height > 0 && _closing == false)
        {
            _writing = true;

            try
            {
                if (_closing == false)
                {
                    writeFrame(payload, timestamp);
                    // This count becomes the header's frame count on close.
                    _frameCount = _frameCount + 1;

                    return true;
                }
            }
            finally
            {
                _writing = false;
            }
        }

        return false;
    }

    /**
     * Patches header offsets 12 (width), 14 (height) and 24 (frame count), which writeHeader
     * filled with zero.
     */
    private void updateHeader()
    {    
        // Update width and height.
        _fileStream.write16To(12, _width);
        _fileStream.write16To(14, _height);

        // Update frame count.
        _fileStream.write32To(24, _frameCount);
    }

    public boolean write(byte[] payload)
    {
        return write(payload, -1);
    }

    public boolean write(byte[] payload, long timestamp)
    {
        if (payload != null && __isVp8)
        {
            // Reads the dimensions from the VP8 payload. When it yields non-positive values, the
            // last known dimensions are kept.
            int width = Vp8Padep.getWidth(payload);
            int height = Vp8Padep.getHeight(payload);

            if (width > 0 && height > 0)
            {
                _width = width;
                _height = height;
            }

            return performWrite(payload, timestamp);
        }

        return false;
    }

    public boolean write(byte[] payload, int width, int height)
    {
        return write(payload, width, height, -1);
    }

    public boolean write(byte[] payload, int width, int height, long timestamp)
    {
        if (payload != null)
        {
            // The caller's dimensions replace the stored ones without any check.
            _width = width;
            _height = height;

            return performWrite(payload, timestamp);
        }

        return false;
    }

    private void writeFrame(byte[] payload, long timestamp)
    {
        long utcTimestamp;

        // A timestamp of -1 means one is generated from the wall clock.
        if (timestamp == -1)
        {
            // The tick count is divided by 10000 to get the millisecond value that the clock-rate
            // conversion below assumes.
            utcTimestamp = DateExtensions.getTicks(DateExtensions.getUtcNow()) / 10000;
            
            if (_presentationTimestamp == -1)
            {
                // The first generated timestamp is zero.
                _presentationTimestamp = 0;
            }
            else
            {
                long ticksSinceLast = utcTimestamp - _lastTimestamp;
                // Example: at 90000 Hz, 33 ms since the last frame adds 90000*33/1000 = 2970
                // units.
                _presentationTimestamp += (getClockRate() * ticksSinceLast) / 1000;
            }

            _lastTimestamp = utcTimestamp;
            timestamp = _presentationTimestamp;
        }

        // Each IVF frame record is a 4-byte size, an 8-byte timestamp, then the payload.
        _fileStream.write32(ArrayExtensions.getLength(payload));
        _fileStream.write64(timestamp);
        _fileStream.write(payload);
    }

    private void writeHeader()
    {
        // Writes the signature, version 0, header length 32 and the VP80 code.
        _fileStream.write(Encoding.getUTF8().getBytes("DKIF"));
        _fileStream.write16(0);
        _fileStream.write16(32);
        _fileStream.write(Encoding.getUTF8().getBytes("VP80"));
        _fileStream.write16(0);
        _fileStream.write16(0);
        // Writes the time-base rate, scale 1, frame count 0 (fixed on close) and a zero trailing
        // field.
        _fileStream.write32(getClockRate());
        _fileStream.write32((long)1);
        _fileStream.write32((long)0);
        _fileStream.write32((long)0);
    }
}
