/*
 * A mutable value object holding a sentence, two boolean flags and an optional nested
 * SynthesizerParam with pitch, speed and volume. Callers fill it through the two constructors or
 * the setters.
 */
package cn.zenrerio.padbothone.speech.domain;

public class SynthesiseText {
	private String sentence;
	private boolean startRecognize;
	private boolean startWakeup;
	
	/**
	 * Neither constructor sets this, so it stays null until setSynthesizerParam is called.
	 */
	private SynthesizerParam synthesizerParam;
	
	
	public boolean isStartWakeup() {
		return startWakeup;
	}

	public void setStartWakeup(boolean startWakeup) {
		this.startWakeup = startWakeup;
	}
	
	public SynthesizerParam getSynthesizerParam() {
		return synthesizerParam;
	}

	public void setSynthesizerParam(SynthesizerParam synthesizerParam) {
		this.synthesizerParam = synthesizerParam;
	}
	
	/**
	 * Leaves startWakeup at its default of false.
	 */
	public SynthesiseText(String sentence,boolean startRecognize) {
		this.sentence=sentence;
		this.startRecognize=startRecognize;
	}
	
	public SynthesiseText(String sentence,boolean startRecognize,boolean startWakeup) {
		this.sentence=sentence;
		this.startRecognize=startRecognize;
		this.startWakeup=startWakeup;
	}
	
	public String getSentence() {
		return sentence;
	}
	public void setSentence(String sentence) {
		this.sentence = sentence;
	}
	public boolean isStartRecognize() {
		return startRecognize;
	}
	public void setStartRecognize(boolean startRecognize) {
		this.startRecognize = startRecognize;
	}
	
	/**
	 * Inner, not static, so an instance needs an enclosing object, as in text.new
	 * SynthesizerParam(). Each of its three values is a String and is null until set.
	 */
	public class SynthesizerParam{
		private String pitch;
		
		private String speed;
		
		private String volume;

		public String getSpeed() {
			return speed;
		}

		public void setSpeed(String speed) {
			this.speed = speed;
		}

		public String getPitch() {
			return pitch;
		}

		public void setPitch(String pitch) {
			this.pitch = pitch;
		}

		public String getVolume() {
			return volume;
		}

		public void setVolume(String volume) {
			this.volume = volume;
		}
		
		
	}
	
}
