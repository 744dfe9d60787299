package cn.zenrerio.padbotlib.listener;

public interface SpeechRecognitionListener {
	/**
	 * 语音识别结束
	 * @param recognitionText 识别结果
	 */
	public void recogntionEnd(String recognitionText);
}
