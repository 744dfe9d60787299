/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recognises the next utterance of the stand-in input. engine_type "local" accepts only the
 * sentences of the grammar named by local_grammar (else the result word is "nomatch"), "mixed"
 * prefers the grammar and falls back to free text, "cloud" gives free text. result_type "json"
 * gives {"sn","ls","sc","ws":[{"cw":[{"w","sc"}]}]}, "xml" gives <nlp><rawtext>.
 * Nothing heard within vad_bos milliseconds gives error 10118.
 */
public class SpeechRecognizer {
    private static final int ERROR_NO_MATCH = 20005;
    private static final int ERROR_NO_SPEECH = 10118;

    private final Params params = new Params();
    private final Engine engine = new Engine();
    private int sequence;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.engine.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return params.set(key, value);
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int buildGrammar(String grammarType, String grammarContent, final GrammarListener listener) {
        try {
            if (!"bnf".equalsIgnoreCase(grammarType) && !"abnf".equalsIgnoreCase(grammarType)) {
                throw new IllegalArgumentException("grammar type not supported: " + grammarType);
            }
            final Grammar grammar = Grammar.build(grammarContent);
            engine.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBuildFinish(grammar.id, null);
                }
            });
        } catch (RuntimeException e) {
            final SpeechError error = new SpeechError(23108, "grammar build failed: " + e.getMessage());
            engine.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBuildFinish(null, error);
                }
            });
            return error.getErrorCode();
        }
        return 0;
    }

    public int startListening(final RecognizerListener listener) {
        final Object session = engine.newSession();
        // "sn" numbers the results of one session: each session starts again at 1
        sequence = 0;
        // The utterance comes from the file named by the system property "padbot.speech.input",
        // not from the microphone the SDK records from. When no utterance is left, the only
        // callback is the vad_bos timeout error.
        SpeechInput.Utterance utterance = SpeechInput.next();
        if (utterance == null) {
            engine.at(session, params.getInt("vad_bos", 5000), new Runnable() {
                @Override
                public void run() {
                    listener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech was heard"));
                }
            });
            return 0;
        }
        engine.at(session, 0, new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        for (int i = 0; i < utterance.volumes.length; i++) {
            final int volume = utterance.volumes[i];
            engine.at(session, i * 100L, new Runnable() {
                @Override
                public void run() {
                    listener.onVolumeChanged(volume, null);
                }
            });
        }
        final String text = utterance.text;
        final int sn = ++sequence;
        engine.at(session, utterance.durationMillis + params.getInt("vad_eos", 1000), new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
                String word = recognise(text);
                if (word == null) {
                    listener.onError(new SpeechError(ERROR_NO_MATCH, "no match in the grammar"));
                    return;
                }
                listener.onResult(new RecognizerResult(result(sn, word)), true);
            }
        });
        return 0;
    }

    /** The recognised word(s): the grammar's sentence, free text, or "nomatch" (null: nothing to give). */
    private String recognise(String text) {
        String engineType = params.get("engine_type") == null ? "cloud" : params.get("engine_type");
        Grammar grammar = Grammar.get(params.get("local_grammar"));
        if ("cloud".equals(engineType)) {
            return text;
        }
        if (grammar != null && grammar.accepts(text)) {
            return Grammar.normalize(text);
        }
        if ("mixed".equals(engineType)) {
            return text;
        }
        return grammar == null ? null : "nomatch:" + text;
    }

    private String result(int sn, String word) {
        boolean matched = !word.startsWith("nomatch");
        int score = matched ? 100 : 0;
        if ("xml".equals(params.get("result_type"))) {
            String escaped = word.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            return "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><nlp><version>1.1</version>"
                    + "<rawtext>" + (matched ? escaped : "") + "</rawtext><confidence>" + score
                    + "</confidence><engine>" + params.get("engine_type") + "</engine></nlp>";
        }
        try {
            JSONObject result = new JSONObject();
            result.put("sn", sn);
            result.put("ls", true);
            result.put("bg", 0);
            result.put("ed", 0);
            result.put("sc", score);
            JSONObject candidate = new JSONObject();
            candidate.put("w", word);
            candidate.put("sc", score);
            Grammar grammar = Grammar.get(params.get("local_grammar"));
            if (matched && grammar != null && grammar.idOf(word) != null) {
                candidate.put("id", Integer.parseInt(grammar.idOf(word)));
            }
            JSONObject ws = new JSONObject();
            ws.put("bg", 0);
            ws.put("cw", new JSONArray().put(candidate));
            result.put("ws", new JSONArray().put(ws));
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * In this stub the empty body stops nothing, so the scheduled callbacks still run over the
     * whole utterance. The SDK instead ends recording here and recognises only what it has heard
     * so far.
     */
    public void stopListening() {
        // the stand-in input is heard whole: the pending result still comes
    }

    public void cancel() {
        engine.cancel();
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
