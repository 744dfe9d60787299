/*
 * Builds a pocketsphinx Config and turns it into a SpeechRecognizer. Each setter writes one
 * decoder option and returns this for chaining, so the options are set first and getRecognizer is
 * called last.
 */
package cn.zenrerio.padbotphone.androidservice.cmusphinx;

import edu.cmu.pocketsphinx.Config;
import edu.cmu.pocketsphinx.Decoder;

import java.io.File;
import java.io.IOException;

/**
 * 离线识别器的配置：声学模型、词典与解码参数
 */
public class SpeechRecognizerSetup {

	private final Config config;

	private SpeechRecognizerSetup(Config config) {
		this.config = config;
	}

	public static SpeechRecognizerSetup defaultSetup() {
		return new SpeechRecognizerSetup(Decoder.defaultConfig());
	}

	public SpeechRecognizer getRecognizer() throws IOException {
		return new SpeechRecognizer(config);
	}

	public SpeechRecognizerSetup setAcousticModel(File model) {
		// "-hmm" takes the acoustic model directory path, "-dict" the pronunciation dictionary and
		// "-kws_threshold" the keyword-spotting threshold.
		config.setString("-hmm", model.getPath());
		return this;
	}

	public SpeechRecognizerSetup setDictionary(File dictionary) {
		config.setString("-dict", dictionary.getPath());
		return this;
	}

	public SpeechRecognizerSetup setKeywordThreshold(float threshold) {
		config.setFloat("-kws_threshold", threshold);
		return this;
	}

	/**
	 * Generic setters pass any decoder option name straight to the Config.
	 */
	public SpeechRecognizerSetup setInteger(String key, int value) {
		config.setInt(key, value);
		return this;
	}

	public SpeechRecognizerSetup setBoolean(String key, boolean value) {
		config.setBoolean(key, value);
		return this;
	}
}
