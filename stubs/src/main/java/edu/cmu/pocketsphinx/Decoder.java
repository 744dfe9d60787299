/*
 * Stand-in for CMU PocketSphinx's Decoder (edu.cmu.pocketsphinx), whose decoder is native and not
 * served for the JVM. It is fed the recorded audio as the real one is (processRaw); the samples
 * give its clock. What is said in that audio comes from the stand-in input, the system property
 * "padbot.speech.input": a text file (each non-empty line one utterance, heard in turn by each
 * utterance the decoder starts) or a WAV file whose words are in the ".txt" file beside it.
 * The acoustic model is not read. The words recognised are those of the active search: for an
 * n-gram search, the unigrams of its ARPA model that the dictionary holds.
 */
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Decoder {
    private static final String INPUT = "padbot.speech.input";
    /** Silence heard before the utterance starts. */
    private static final double LEAD_SECONDS = 0.3;
    /** Silence after the words still taken as speech (the voice activity detector's hang-over). */
    private static final double HANGOVER_SECONDS = 0.3;

    private static final Map<String, Integer> consumed = new HashMap<String, Integer>();

    private final Config config;
    private final Set<String> dictionary;
    private final Map<String, Set<String>> searches = new HashMap<String, Set<String>>();
    private String search;

    private String heard;
    private long heardSamples;
    private long samples;

    public static Config defaultConfig() {
        Config config = new Config();
        config.setFloat("-samprate", 16000);
        return config;
    }

    public Decoder(Config config) {
        this.config = config;
        String dict = config.getString("-dict");
        dictionary = dict == null ? null : readDictionary(new File(dict));
    }

    public Config getConfig() {
        return config;
    }

    /** Adds an n-gram search from an ARPA language model file. */
    public void setLmFile(String name, String path) {
        Set<String> words = new HashSet<String>();
        boolean unigrams = false;
        for (String line : readLines(new File(path))) {
            String s = line.trim();
            if (s.startsWith("\\")) {
                unigrams = s.equals("\\1-grams:");
                continue;
            }
            String[] parts = s.split("\\s+");
            if (!unigrams || parts.length < 2 || parts[1].startsWith("<")) {
                continue;
            }
            String word = parts[1].toLowerCase(Locale.ROOT);
            if (dictionary == null || dictionary.contains(word)) {
                words.add(word);
            }
        }
        searches.put(name, words);
    }

    public void setSearch(String name) {
        if (!searches.containsKey(name)) {
            throw new RuntimeException("Decoder_setSearch returned -1: no search " + name);
        }
        search = name;
    }

    public String getSearch() {
        return search;
    }

    public void startUtt() {
        samples = 0;
        heard = null;
        heardSamples = 0;
        String[] utterance = nextUtterance();
        if (utterance != null) {
            heard = utterance[0];
            heardSamples = (long) (Double.parseDouble(utterance[1]) * sampleRate());
        }
    }

    public int processRaw(short[] data, long size, boolean noSearch, boolean fullUtt) {
        samples += size;
        return (int) size;
    }

    public boolean getInSpeech() {
        if (heard == null) {
            return false;
        }
        long lead = (long) (LEAD_SECONDS * sampleRate());
        return samples >= lead && samples < lead + heardSamples + (long) (HANGOVER_SECONDS * sampleRate());
    }

    /** The words heard so far in the current (or last) utterance, or null when none are. */
    public Hypothesis hyp() {
        if (heard == null || search == null || heardSamples <= 0) {
            return null;
        }
        double spoken = (samples - LEAD_SECONDS * sampleRate()) / heardSamples;
        if (spoken <= 0) {
            return null;
        }
        String prefix = heard.substring(0, (int) Math.round(heard.length() * Math.min(1, spoken)));
        List<String> words = recognise(prefix, searches.get(search));
        if (words.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String word : words) {
            text.append(text.length() == 0 ? "" : " ").append(word);
        }
        return new Hypothesis(text.toString(), 0, 0);
    }

    public void endUtt() {
    }

    private double sampleRate() {
        double rate = config.getFloat("-samprate");
        return rate > 0 ? rate : 16000;
    }

    /** The vocabulary words in the text: whole words of Latin text, longest matches in CJK text. */
    private static List<String> recognise(String text, Set<String> vocabulary) {
        List<String> words = new ArrayList<String>();
        int longest = 0;
        for (String word : vocabulary) {
            longest = Math.max(longest, word.length());
        }
        for (String chunk : text.toLowerCase(Locale.ROOT).split("[\\s\\p{Punct}，。？！、]+")) {
            if (chunk.isEmpty()) {
                continue;
            }
            if (!chunk.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)) {
                if (vocabulary.contains(chunk)) {
                    words.add(chunk);
                }
                continue;
            }
            int i = 0;
            while (i < chunk.length()) {
                int end = Math.min(chunk.length(), i + longest);
                while (end > i && !vocabulary.contains(chunk.substring(i, end))) {
                    end--;
                }
                if (end > i) {
                    words.add(chunk.substring(i, end));
                    i = end;
                } else {
                    i++;
                }
            }
        }
        return words;
    }

    private static Set<String> readDictionary(File file) {
        Set<String> words = new HashSet<String>();
        for (String line : readLines(file)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2) {
                // alternative pronunciations are written word(2)
                words.add(parts[0].replaceAll("\\(\\d+\\)$", "").toLowerCase(Locale.ROOT));
            }
        }
        return words;
    }

    private static List<String> readLines(File file) {
        try {
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    /** The next utterance of the stand-in input: its words and its length in seconds; null when none is left. */
    private static synchronized String[] nextUtterance() {
        String path = System.getProperty(INPUT);
        if (path == null || path.isEmpty()) {
            return null;
        }
        int used = consumed.containsKey(path) ? consumed.get(path) : 0;
        File file = new File(path);
        try {
            if (path.toLowerCase(Locale.ROOT).endsWith(".wav")) {
                if (used > 0) {
                    return null;
                }
                consumed.put(path, 1);
                String name = file.getName();
                File transcript = new File(file.getParentFile(), name.substring(0, name.length() - 4) + ".txt");
                String text = transcript.exists()
                        ? new String(Files.readAllBytes(transcript.toPath()), StandardCharsets.UTF_8).trim() : "";
                return new String[]{text, String.valueOf(wavSeconds(file))};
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
            // about four syllables a second
            return new String[]{text, String.valueOf(Math.max(0.5, text.length() * 0.25))};
        } catch (IOException e) {
            return null;
        }
    }

    /** The length of a 16-bit PCM WAV file: its data chunk's size over its byte rate. */
    private static double wavSeconds(File wav) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            byte[] header = new byte[12];
            in.readFully(header);
            long byteRate = 32000;
            long pos = 12;
            while (pos + 8 <= in.length()) {
                in.seek(pos);
                byte[] chunk = new byte[8];
                in.readFully(chunk);
                long size = le(chunk, 4);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    byteRate = le(fmt, 8);
                } else if (id.equals("data")) {
                    return size / (double) Math.max(1, byteRate);
                }
                pos += 8 + size;
            }
            return (in.length() - 44) / (double) byteRate;
        }
    }

    private static long le(byte[] b, int offset) {
        return (b[offset] & 0xffL) | (b[offset + 1] & 0xffL) << 8 | (b[offset + 2] & 0xffL) << 16 | (b[offset + 3] & 0xffL) << 24;
    }
}
