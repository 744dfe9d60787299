/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Synthesises text to a 16 kHz mono 16-bit WAV file: one tone per character (its pitch from the
 * character and "pitch", its loudness from "volume"), each 250 ms at "speed" 50. The file is
 * "tts_audio_path" when set, else tts/last.wav in the cache directory. The callbacks follow the
 * speaking time of that file.
 */
public class SpeechSynthesizer {
    private static final int SAMPLE_RATE = 16000;

    private final Context context;
    private final Params params = new Params();
    private final Engine engine = new Engine();

    private SpeechSynthesizer(Context context) {
        this.context = context;
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        final SpeechSynthesizer synthesizer = new SpeechSynthesizer(context);
        if (listener != null) {
            synthesizer.engine.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        return params.set(key, value);
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        final Object session = engine.newSession();
        if (text == null || text.isEmpty()) {
            final SpeechError error = new SpeechError(20009, "nothing to speak");
            engine.at(session, 0, new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(error);
                }
            });
            return error.getErrorCode();
        }
        final int length = text.length();
        int speed = Math.max(1, params.getInt("speed", 50));
        final long charMillis = 250L * 50 / speed;
        try {
            // This stub writes sine tones to a WAV file and plays nothing, while the SDK speaks
            // the text aloud. The callbacks below only follow the speaking time computed from the
            // text length and speed.
            synthesise(text, charMillis, output());
        } catch (IOException e) {
            final SpeechError error = new SpeechError(20010, "cannot write the audio: " + e.getMessage());
            engine.at(session, 0, new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(error);
                }
            });
            return error.getErrorCode();
        }
        engine.at(session, 0, new Runnable() {
            @Override
            public void run() {
                listener.onBufferProgress(100, 0, length, null);
                listener.onSpeakBegin();
            }
        });
        for (int i = 1; i <= length; i++) {
            final int position = i;
            engine.at(session, i * charMillis, new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakProgress(position * 100 / length, position - 1, position);
                }
            });
        }
        engine.at(session, length * charMillis, new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    public void stopSpeaking() {
        engine.cancel();
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private File output() {
        String path = params.get("tts_audio_path");
        if (path != null) {
            return new File(path);
        }
        return new File(new File(context.getCacheDir(), "tts"), "last.wav");
    }

    private void synthesise(String text, long charMillis, File file) throws IOException {
        int samplesPerChar = (int) (SAMPLE_RATE * charMillis / 1000);
        int samples = samplesPerChar * text.length();
        double amplitude = 32767 * Math.min(100, Math.max(0, params.getInt("volume", 50))) / 100.0;
        double pitch = Math.max(1, params.getInt("pitch", 50)) / 50.0;
        byte[] pcm = new byte[samples * 2];
        for (int c = 0; c < text.length(); c++) {
            double frequency = (200 + text.charAt(c) % 300) * pitch;
            for (int s = 0; s < samplesPerChar; s++) {
                // a short fade at both ends of each tone
                double envelope = Math.min(1.0, Math.min(s, samplesPerChar - s) / (SAMPLE_RATE * 0.01));
                short value = (short) (amplitude * envelope * Math.sin(2 * Math.PI * frequency * s / SAMPLE_RATE));
                int p = (c * samplesPerChar + s) * 2;
                pcm[p] = (byte) value;
                pcm[p + 1] = (byte) (value >> 8);
            }
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(wavHeader(pcm.length));
            out.write(pcm);
        }
    }

    private static byte[] wavHeader(int dataLength) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLength);
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2;
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
