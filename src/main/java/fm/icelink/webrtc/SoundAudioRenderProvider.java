package fm.icelink.webrtc;

import fm.Log;

import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Java Sound audio render provider.
 */
public class SoundAudioRenderProvider extends AudioRenderProvider {
	
	private static int maxQueueLengthMillis = 250;
	
	/**
	 * Sets the maximum audio queue length, measured in milliseconds of audio, before trimming.
	 */
	public static void setMaxQueueLengthMillis(int value) {
		maxQueueLengthMillis = value;
	}
	
	/**
	 * Gets the maximum audio queue length, measured in milliseconds of audio, before trimming.
	 */
	public static int getMaxQueueLengthMillis() {
		return maxQueueLengthMillis;
	}
	
	private SourceDataLine line = null;
	
	private int clockRate;
	private int channels;
    private int sampleLength = 2;
	private int maxSamples = 0;
	private int cutSamples = 0;
	private int maxBytes = 0;
	
	private boolean cutting = false;
	private long writtenSamples = 0;
	
	public SoundAudioRenderProvider() {}
	
	@Override
	public void initialize(AudioRenderInitializeArgs args) throws Exception {
		
		this.clockRate = args.getClockRate();
		this.channels = args.getChannels();
		
		Log.info(String.format(Locale.getDefault(), "Audio render: %dHz, %d channels", this.clockRate, this.channels));

		float maxQueueLengthSeconds = ((float)maxQueueLengthMillis) / 1000f;
		this.maxSamples = (int)(this.channels * this.clockRate * maxQueueLengthSeconds);
		this.cutSamples = (int)(this.channels * this.clockRate * maxQueueLengthSeconds / 2f);
		this.maxBytes = this.maxSamples * this.sampleLength;
		if (Log.getIsDebugEnabled()) {
			Log.debug(String.format(Locale.getDefault(), "Audio render queue limits: %d max samples (%d bytes)", this.maxSamples, this.maxBytes));
		}
		
		// create desired audio format.
		AudioFormat desiredFormat = new AudioFormat(this.clockRate, 16, this.channels, true, false);
		
		// create data line info.
		DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, desiredFormat);
		
		// create line.
		line = (SourceDataLine)AudioSystem.getLine(dataLineInfo);
		
		// open line.
		line.open(desiredFormat);
		
		// start line.
		line.start();
	}
	
	@Override
	public void render(AudioBuffer audioBuffer) {
		
		// determine queue position.
		long position = line.getLongFramePosition();
		long receivedSamples = writtenSamples;
		long queueInSamples = (receivedSamples - position) * this.channels;
		
		// if currently cutting...
		if (cutting) {
			
			// see if we're done...
			if (queueInSamples <= cutSamples) {
				
				// no longer cutting.
				cutting = false;
			}
		}
		else {
		
			// see if we need to cut...
			if (queueInSamples > this.maxSamples) {
			
				// start cutting.
				Log.debug(String.format(Locale.getDefault(), "Audio render queue exceeded %d samples. Trimming to %d samples.", maxSamples, cutSamples));
				cutting = true;
			}
		}
		
		// if not cutting...
		if (!cutting) {		
			
			// write buffer.
			int bytesWritten = line.write(audioBuffer.getData(), audioBuffer.getIndex(), audioBuffer.getLength());
			
			// increment written samples.
			writtenSamples += (bytesWritten / (this.sampleLength * this.channels));
		}
	}

	@Override
	public void destroy() {
		
		// if the line exists...
		if (line != null) {
			
			// stop the line.
			line.stop();
			
			// close the line.
			line.close();
		}
	}
}
