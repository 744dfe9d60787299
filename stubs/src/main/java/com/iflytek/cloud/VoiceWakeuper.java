/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wakes on the next utterance of the stand-in input that holds the wake word (the system property
 * "padbot.speech.wakeword"; unset: any utterance). With "keep_alive" 1 it listens on afterwards.
 */
public class VoiceWakeuper {
    private static VoiceWakeuper wakeuper;

    private final Params params = new Params();
    private final Engine engine = new Engine();

    private VoiceWakeuper() {
    }

    public static synchronized VoiceWakeuper createWakeuper(Context context, final InitListener listener) {
        if (wakeuper == null) {
            wakeuper = new VoiceWakeuper();
        }
        if (listener != null) {
            wakeuper.engine.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return wakeuper;
    }

    public static synchronized VoiceWakeuper getWakeuper() {
        return wakeuper;
    }

    public boolean setParameter(String key, String value) {
        return params.set(key, value);
    }

    public int startListening(WakeuperListener listener) {
        listen(engine.newSession(), 0, listener);
        return 0;
    }

    private void listen(final Object session, long from, final WakeuperListener listener) {
        // The wake word is matched against the text of the next utterances, not detected in
        // microphone audio using the ivw_res_path resource as the SDK does. Utterances without it
        // are skipped, and their duration is added to the start offset.
        String wakeWord = System.getProperty("padbot.speech.wakeword", "");
        SpeechInput.Utterance utterance;
        while ((utterance = SpeechInput.next()) != null) {
            if (wakeWord.isEmpty() || Grammar.normalize(utterance.text).contains(Grammar.normalize(wakeWord))) {
                break;
            }
            from += utterance.durationMillis;
        }
        if (utterance == null) {
            return;
        }
        final SpeechInput.Utterance heard = utterance;
        engine.at(session, from, new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        for (int i = 0; i < heard.volumes.length; i++) {
            final int volume = heard.volumes[i];
            engine.at(session, from + i * 100L, new Runnable() {
                @Override
                public void run() {
                    listener.onVolumeChanged(volume);
                }
            });
        }
        final long end = from + heard.durationMillis;
        engine.at(session, end, new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("sst", params.get("sst") == null ? "wakeup" : params.get("sst"));
                    result.put("id", 0);
                    result.put("score", 100);
                    result.put("bos", 0);
                    result.put("eos", heard.durationMillis);
                    result.put("keyword", heard.text);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onResult(new WakeuperResult(result.toString()));
                if ("1".equals(params.get("keep_alive"))) {
                    listen(session, 0, listener);
                }
            }
        });
    }

    public void stopListening() {
        engine.cancel();
    }

    public static synchronized boolean destroyWakeuper() {
        if (wakeuper == null) {
            return false;
        }
        wakeuper.engine.cancel();
        wakeuper = null;
        return true;
    }

    public boolean destroy() {
        return destroyWakeuper();
    }
}
