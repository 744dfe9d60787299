/*
 * Callbacks that the speech recognizer sends for speech start and end, partial and final
 * hypotheses, errors and timeouts.
 */
package cn.zenrerio.padbotphone.androidservice.cmusphinx;

import edu.cmu.pocketsphinx.Hypothesis;

/**
 * 感知监听接口
 */
public interface RecognitionListener {

	void onBeginningOfSpeech();

	void onEndOfSpeech();

	void onPartialResult(Hypothesis hypothesis);

	void onResult(Hypothesis hypothesis);

	void onError(Exception e);

	void onTimeout();
}
