/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in microphone. The system property "padbot.speech.input" names a file:
 * - a text file: each non-empty line is one utterance, heard in turn by each listening session;
 * - a WAV file (16-bit PCM): its samples give the volume and the length of the speech, and its
 *   words are the text file beside it with the same name and ".txt" (one utterance per file).
 * When the property is unset or the utterances are used up, nothing is heard.
 */
final class SpeechInput {
    static final String PROPERTY = "padbot.speech.input";

    static final class Utterance {
        final String text;
        final int[] volumes;
        final long durationMillis;

        Utterance(String text, int[] volumes, long durationMillis) {
            this.text = text;
            this.volumes = volumes;
            this.durationMillis = durationMillis;
        }
    }

    private static final Map<String, Integer> consumed = new HashMap<String, Integer>();

    private SpeechInput() {
    }

    static synchronized Utterance next() {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        int used = consumed.containsKey(path) ? consumed.get(path) : 0;
        try {
            if (path.toLowerCase().endsWith(".wav")) {
                if (used > 0) {
                    return null;
                }
                consumed.put(path, 1);
                return fromWav(file);
            }
            List<String> lines = new ArrayList<String>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            if (used >= lines.size()) {
                return null;
            }
            consumed.put(path, used + 1);
            String text = lines.get(used);
            // about four syllables a second; a volume step every 100 ms
            long duration = Math.max(500, text.length() * 250L);
            int[] volumes = new int[(int) (duration / 100)];
            for (int i = 0; i < volumes.length; i++) {
                volumes[i] = 10 + (text.charAt(i * text.length() / volumes.length) % 15);
            }
            return new Utterance(text, volumes, duration);
        } catch (IOException e) {
            return null;
        }
    }

    private static Utterance fromWav(File wav) throws IOException {
        byte[] data;
        try (InputStream in = new FileInputStream(wav)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        }
        int sampleRate = 16000;
        int channels = 1;
        int offset = 44;
        if (data.length >= 44 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
            channels = (data[22] & 0xff) | (data[23] & 0xff) << 8;
            sampleRate = (data[24] & 0xff) | (data[25] & 0xff) << 8 | (data[26] & 0xff) << 16 | (data[27] & 0xff) << 24;
            // find the "data" chunk
            int pos = 12;
            while (pos + 8 <= data.length) {
                int size = (data[pos + 4] & 0xff) | (data[pos + 5] & 0xff) << 8 | (data[pos + 6] & 0xff) << 16 | (data[pos + 7] & 0xff) << 24;
                if (data[pos] == 'd' && data[pos + 1] == 'a' && data[pos + 2] == 't' && data[pos + 3] == 'a') {
                    offset = pos + 8;
                    break;
                }
                pos += 8 + size;
            }
        }
        int frameBytes = 2 * Math.max(1, channels);
        int frames = Math.max(0, (data.length - offset) / frameBytes);
        long duration = frames * 1000L / Math.max(1, sampleRate);
        int perStep = Math.max(1, sampleRate / 10);
        int[] volumes = new int[Math.max(1, (frames + perStep - 1) / perStep)];
        for (int step = 0; step < volumes.length; step++) {
            long sum = 0;
            int count = 0;
            for (int f = step * perStep; f < Math.min(frames, (step + 1) * perStep); f++) {
                int p = offset + f * frameBytes;
                short sample = (short) ((data[p] & 0xff) | data[p + 1] << 8);
                sum += (long) sample * sample;
                count++;
            }
            double rms = count == 0 ? 0 : Math.sqrt((double) sum / count);
            // the SDK's volume runs 0..30
            volumes[step] = (int) Math.min(30, rms * 30 / 8192);
        }
        String name = wav.getName();
        File transcript = new File(wav.getParentFile(), name.substring(0, name.length() - 4) + ".txt");
        String text = transcript.exists() ? new String(Files.readAllBytes(transcript.toPath()), StandardCharsets.UTF_8).trim() : "";
        return new Utterance(text, volumes, duration);
    }
}
