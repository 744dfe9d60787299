package fm.icelink.webrtc;

import fm.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * Java Sound audio capture provider.
 */
public class SoundAudioCaptureProvider extends AudioCaptureProvider {
	
	private boolean isSafari;
	
	public boolean getIsSafari() {
		return isSafari;
	}
	
	public void setIsSafari(boolean value) {
		isSafari = value;
	}
	
	/**
	 * Creates a new Java Sound audio capture provider.
	 */
	public SoundAudioCaptureProvider() {
        super();
    }
	
    private Thread captureThread = null;
    private volatile boolean captureThreadRunning = false;
    private TargetDataLine line = null;
    
    private String label = null;
    
    @Override
    public boolean start() throws Exception {

        // try the desired format first, then fall back to common rates and channel counts.
        for (int clockRate : new int[] { this.getDesiredClockRate(), 48000, 44100, 16000, 8000, }) {
            for (int channels : new int[] { this.getDesiredChannels(), 2, 1 }) {
            	try {
                    startInternal(clockRate, channels);
                    Log.info(String.format(Locale.getDefault(), "Audio capture: %dHz, %d channels", clockRate, channels));
                    return true;
                }
                catch (Exception ex) {
                    Log.info(String.format(Locale.getDefault(), "Audio capture format not supported: %dHz, %d channels", clockRate, channels));
                }
            }
        }
        
        // return failure.
        if (isSafari) {
        	throw new Exception("Audio capture unavailable while in Safe Mode. Open Safari Preferences / Security / Manage Website Settings / Java and allow this website to run in Unsafe Mode.");
        }
        else {
        	return false;
        }
    }
    
    private void startInternal(int clockRate, int channels) throws Exception {

		// create desired audio format.
		final AudioFormat desiredFormat = new AudioFormat(clockRate, 16, channels, true, false);
		
		// find supporting mixer.
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, desiredFormat);
        if (!AudioSystem.isLineSupported(info) && isSafari) {
        	throw new Exception("Audio capture unavailable while in Safe Mode. Open Safari Preferences / Security / Manage Website Settings / Java and allow this website to run in Unsafe Mode.");
        }
        Mixer mixer = getMixer(info);
        if (mixer == null) {
        	throw new Exception("No audio devices found to support audio format.");
        }
        
        // calculate reasonably-sized buffer (100 ms).
		final int bufferSizeInBytes = (int)desiredFormat.getSampleRate() * desiredFormat.getFrameSize() / 10;
        Log.info(String.format(Locale.getDefault(), "Audio capture: %dHz, %d channels, %d buffer size", clockRate, channels, bufferSizeInBytes));

        // obtain line from mixer.
        line = (TargetDataLine)mixer.getLine(info);

        // open the line with the desired format and buffer size.
        line.open(desiredFormat, bufferSizeInBytes);

        // start processing audio.
        line.start();

        // create a flag to indicate whether the audio needs to be processed.
        final boolean convertChannels = channels != this.getDesiredChannels();

        // if processing is necessary, create a reusable resampler.
        final Resampler resampler = clockRate == this.getDesiredClockRate() ? null : 
            new Resampler(clockRate, this.getDesiredClockRate());
        
        // create data line processor.
        final TargetDataLine captureLine = line;
        Runnable captureRunnable = new Runnable() {
            byte[] buffer = new byte[bufferSizeInBytes];
            public void run() {
                while (captureThreadRunning && captureLine == line) {
                    int bytesRead = captureLine.read(buffer, 0, buffer.length);
                    if (bytesRead > 0) {
                    
                        // create audio buffer from read data.
                        AudioBuffer frameBuffer = new AudioBuffer(buffer, 0, bytesRead);
                    
                        // check if processing is necessary...
                        if (convertChannels || resampler != null) {
                            
                            // try to resample/convert.
                            try {
                                Resampler.resampleAndConvert(frameBuffer, resampler, channels, getDesiredChannels());
                            }
                            catch (Exception ex) {
                                Log.error("Could not resample/convert captured audio.");
                                continue;
                            }
                        }

                        raiseFrame(frameBuffer);
                    }
                }
            }
        };

        // read audio data in a background thread.
        captureThread = new Thread(captureRunnable);

        // start reading audio data.
        captureThreadRunning = true;
        captureThread.start();
    }

    private Mixer getMixer(DataLine.Info info) {

        // get mixer info objects.
        List<Mixer.Info> mixerInfos = getMixerInfos();
        
        // if no devices exist...
        if (mixerInfos.size() == 0) {
        	
        	// no label.
        	label = null;
        	
        	// return null.
            return null;
        }
        
        // set the default index.
        int index = 0;
        
        // if the desired device number has a value and is valid...
        if (this.getDesiredDeviceNumber() != null && this.getDesiredDeviceNumber().hasValue() && this.getDesiredDeviceNumber().getValue() < mixerInfos.size()) {
        
        	// set the index to the desired device number.
        	index = this.getDesiredDeviceNumber().getValue();
        }

        // convert mixer info at index and get mixer.
        Mixer.Info mixerInfo = mixerInfos.get(index);
        Mixer mixer = AudioSystem.getMixer(mixerInfo);

        // if the audio line is supported...
        if (mixer.isLineSupported(info)) {
        
        	// set the device number.
        	this.setDeviceNumber(index);
        	
        	// set the label.
        	this.label = mixerInfo.getName();
        	
        	// return the mixer.
        	return mixer;
        }
        
        // no match.
    	label = null;
        
        // return null.
        return null;
    }

    @Override
    public void stop() {
        captureThreadRunning = false;
        if (line != null) {
            line.close();
            line = null;
        }
    }
    
    @Override
    public void destroy() {
    	
    }
    
    /**
     * Gets the label for the selected device.
     */
    @Override
    public String getLabel() {
    	return label;
    }
    
    /**
     * Gets an array of discovered device names.
     */
    @Override
    public String[] getDeviceNames() {
    	List<Mixer.Info> mixerInfos = getMixerInfos();
        String[] names = new String[mixerInfos.size()];
        for (int i = 0; i < names.length; i++) {
        	names[i] = mixerInfos.get(i).getName();
        }
        return names;
    }
    
    private List<Mixer.Info> getMixerInfos() {

        List<Mixer.Info> mixers = new ArrayList<Mixer.Info>();
        
		Line.Info info = new Line.Info(TargetDataLine.class);

        Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
        for (Mixer.Info mixerInfo : mixerInfos) {
            Mixer mixer = AudioSystem.getMixer(mixerInfo);
            if (mixer.isLineSupported(info)) {
                mixers.add(mixerInfo);
            }
        }

        return mixers;
    }
    
    @Override
    public void initialize(AudioCaptureInitializeArgs args) {
    }
}
