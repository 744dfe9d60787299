/*
 * Runs offline pocketsphinx recognition on microphone audio. The constructor builds the Decoder
 * and an AudioRecord at the config's sample rate. startListening selects a named search and starts
 * a RecognizerThread that feeds 0.4-second reads to the decoder, and stop or cancel interrupts and
 * joins that thread. Every listener callback is posted to the main looper and delivered to a
 * snapshot of the listener list, so listeners added during delivery do not disturb the loop.
 */
package cn.zenrerio.padbotphone.androidservice.cmusphinx;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import edu.cmu.pocketsphinx.Config;
import edu.cmu.pocketsphinx.Decoder;
import edu.cmu.pocketsphinx.Hypothesis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线语音识别器：从麦克风录音送入 pocketsphinx 解码器，识别事件在主线程回调 RecognitionListener
 */
public class SpeechRecognizer {

	private static final String TAG = "SpeechRecognizer";

	/** 每次读取的录音长度（秒） */
	private static final float BUFFER_SECONDS = 0.4f;

	private final Decoder decoder;
	private final int sampleRate;
	private final int bufferSize;
	private final AudioRecord recorder;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<RecognitionListener> listeners = new ArrayList<RecognitionListener>();

	private Thread recognizerThread;

	SpeechRecognizer(Config config) throws IOException {
		decoder = new Decoder(config);
		sampleRate = (int) config.getFloat("-samprate");
		// Buffer length in samples: at 16000 Hz this is round(6400.0) = 6400. The AudioRecord gets
		// bufferSize * 2 bytes because each 16-bit sample takes two bytes.
		bufferSize = Math.round(sampleRate * BUFFER_SECONDS);
		recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		// An uninitialized recorder is released before throwing, so the audio resource is not
		// held.
		if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
			recorder.release();
			throw new IOException("Failed to initialize recorder. Microphone might be already in use.");
		}
	}

	public void addListener(RecognitionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * 添加 n-gram 语言模型搜索
	 */
	public void addNgramSearch(String name, File file) {
		Log.i(TAG, "Load N-gram model " + file.getPath());
		decoder.setLmFile(name, file.getPath());
	}

	/**
	 * 以指定搜索开始识别；超过 timeout 毫秒未听到说话则回调 onTimeout
	 *
	 * @return 已在识别中返回false
	 */
	public boolean startListening(String searchName, int timeout) {
		// Only one thread runs at a time. The field stays set after the thread ends on its own by
		// timeout or read error, so stop or cancel must be called before listening again.
		if (recognizerThread != null) {
			return false;
		}
		Log.i(TAG, "Start recognition " + searchName);
		decoder.setSearch(searchName);
		recognizerThread = new RecognizerThread(timeout);
		recognizerThread.start();
		return true;
	}

	/**
	 * 停止识别，回调最终结果
	 */
	public boolean stop() {
		// The thread is joined first, so endUtt has already run and hyp() returns the final
		// result. That result may be null and is passed to onResult as it is.
		boolean stopped = stopRecognizerThread();
		if (stopped) {
			Log.i(TAG, "Stop recognition");
			final Hypothesis hypothesis = decoder.hyp();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (RecognitionListener listener : copyListeners()) {
						listener.onResult(hypothesis);
					}
				}
			});
		}
		return stopped;
	}

	/**
	 * 取消识别，不回调结果
	 */
	public boolean cancel() {
		boolean stopped = stopRecognizerThread();
		if (stopped) {
			Log.i(TAG, "Cancel recognition");
		}
		return stopped;
	}

	public void shutdown() {
		recorder.release();
	}

	private boolean stopRecognizerThread() {
		if (recognizerThread == null) {
			return false;
		}
		// Interrupting ends the read loop at its next check, and join waits for recorder.stop and
		// endUtt. If the caller is interrupted while waiting, its interrupt flag is restored and
		// the field is still cleared.
		recognizerThread.interrupt();
		try {
			recognizerThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recognizerThread = null;
		return true;
	}

	/**
	 * The copy is taken under the same lock as addListener, so delivery iterates a stable list.
	 */
	private List<RecognitionListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<RecognitionListener>(listeners);
		}
	}

	private void post(final Event event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (RecognitionListener listener : copyListeners()) {
					event.deliver(listener);
				}
			}
		});
	}

	private interface Event {
		void deliver(RecognitionListener listener);
	}

	private final class RecognizerThread extends Thread {

		/** 未说话的剩余采样数，-1 为不超时 */
		private int remainingSamples;
		private final int timeoutSamples;

		RecognizerThread(int timeout) {
			// Converts milliseconds to samples: 5000 ms at 16000 Hz gives 5000 * 16000 / 1000 =
			// 80000. Zero or a negative timeout means no timeout (-1).
			timeoutSamples = timeout > 0 ? timeout * sampleRate / 1000 : -1;
			remainingSamples = timeoutSamples;
		}

		@Override
		public void run() {
			recorder.startRecording();
			// A recorder still STOPPED after startRecording means the microphone could not be
			// taken; onError is posted and no utterance is started.
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
				recorder.stop();
				final IOException error = new IOException("Failed to start recording. Microphone might be already in use.");
				post(new Event() {
					@Override
					public void deliver(RecognitionListener listener) {
						listener.onError(error);
					}
				});
				return;
			}
			decoder.startUtt();
			short[] buffer = new short[bufferSize];
			boolean inSpeech = decoder.getInSpeech();
			String lastPartial = null;
			// Runs until interrupted or, when a timeout is set, until the silence budget is used
			// up.
			while (!interrupted() && (timeoutSamples == -1 || remainingSamples > 0)) {
				int read = recorder.read(buffer, 0, buffer.length);
				if (read < 0) {
					final RuntimeException error = new RuntimeException("error reading audio buffer: " + read);
					post(new Event() {
						@Override
						public void deliver(RecognitionListener listener) {
							listener.onError(error);
						}
					});
					break;
				}
				// A zero-length read carries no audio, so it is skipped without touching the
				// timeout budget.
				if (read == 0) {
					continue;
				}
				decoder.processRaw(buffer, read, false, false);
				// Beginning and end of speech are posted only when the decoder's in-speech flag
				// flips.
				if (decoder.getInSpeech() != inSpeech) {
					inSpeech = decoder.getInSpeech();
					final boolean began = inSpeech;
					post(new Event() {
						@Override
						public void deliver(RecognitionListener listener) {
							if (began) {
								listener.onBeginningOfSpeech();
							} else {
								listener.onEndOfSpeech();
							}
						}
					});
				}
				// While speech is detected the budget refills; in silence it shrinks by the
				// samples read. For example, 80000 samples last about 12.5 reads of 6400.
				if (inSpeech) {
					remainingSamples = timeoutSamples;
				} else if (timeoutSamples != -1) {
					remainingSamples -= read;
				}
				final Hypothesis hypothesis = decoder.hyp();
				String text = hypothesis == null ? null : hypothesis.getHypstr();
				// Partial results are posted only when the hypothesis text changes, so an
				// unchanged hypothesis reaches listeners once.
				if (text != null && !text.equals(lastPartial)) {
					lastPartial = text;
					post(new Event() {
						@Override
						public void deliver(RecognitionListener listener) {
							listener.onPartialResult(hypothesis);
						}
					});
				}
			}
			recorder.stop();
			decoder.endUtt();
			// onTimeout is posted only when the silence budget ran out, not after an interrupt or
			// a read error.
			if (timeoutSamples != -1 && remainingSamples <= 0) {
				post(new Event() {
					@Override
					public void deliver(RecognitionListener listener) {
						listener.onTimeout();
					}
				});
			}
		}
	}
}
