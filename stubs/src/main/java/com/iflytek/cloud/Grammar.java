/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A BNF grammar as buildGrammar takes it ("#BNF+IAT 1.0;", "!grammar id;", "!start <rule>;",
 * "<rule>:a|b [<opt>] <ref>;", "!id(n)" marks), expanded to the sentences it accepts.
 */
final class Grammar {
    private static final int MAX_SENTENCES = 20000;
    /** Stands for the brackets of an !id(n) mark while rules are expanded. */
    private static final String MARK = "\uE000";
    private static final Map<String, Grammar> built = new HashMap<String, Grammar>();

    final String id;
    /** Each sentence the grammar accepts, to the !id(n) mark of its last marked word (null: none). */
    private final Map<String, String> sentences;

    private Grammar(String id, Map<String, String> sentences) {
        this.id = id;
        this.sentences = sentences;
    }

    static synchronized Grammar get(String id) {
        return id == null ? null : built.get(id);
    }

    /** Parses and keeps the grammar; throws IllegalArgumentException on a fault. */
    static synchronized Grammar build(String content) {
        String id = null;
        String start = null;
        Map<String, String> rules = new HashMap<String, String>();
        for (String statement : content.replace("\r", "").split(";")) {
            String s = statement.trim();
            if (s.isEmpty() || s.startsWith("#")) {
                continue;
            }
            if (s.startsWith("!grammar")) {
                id = s.substring("!grammar".length()).trim();
            } else if (s.startsWith("!start")) {
                start = s.substring("!start".length()).trim();
            } else if (s.startsWith("!")) {
                continue;
            } else if (s.startsWith("<") && s.contains(":")) {
                int colon = s.indexOf(':');
                rules.put(s.substring(0, colon).trim(), s.substring(colon + 1).replaceAll("!id\\((\\d+)\\)", MARK + "$1" + MARK).trim());
            } else {
                throw new IllegalArgumentException("grammar statement not understood: " + s);
            }
        }
        if (id == null || start == null || !rules.containsKey(start)) {
            throw new IllegalArgumentException("grammar lacks !grammar, !start or its start rule");
        }
        Map<String, String> sentences = new LinkedHashMap<String, String>();
        for (String marked : expand(rules.get(start), rules, 0)) {
            Matcher mark = Pattern.compile(MARK + "(\\d+)" + MARK).matcher(marked);
            String markId = null;
            while (mark.find()) {
                markId = mark.group(1);
            }
            sentences.put(marked.replaceAll(MARK + "\\d+" + MARK, ""), markId);
        }
        Grammar grammar = new Grammar(id, sentences);
        built.put(id, grammar);
        return grammar;
    }

    boolean accepts(String text) {
        return sentences.containsKey(normalize(text));
    }

    /** The !id(n) mark of an accepted sentence, or null. */
    String idOf(String text) {
        return sentences.get(normalize(text));
    }

    static String normalize(String text) {
        return text.replaceAll("[\\s\\p{Punct}，。？！、]", "");
    }

    private static List<String> expand(String body, Map<String, String> rules, int depth) {
        if (depth > 20) {
            throw new IllegalArgumentException("grammar rules nest too deep");
        }
        List<String> result = new ArrayList<String>();
        for (String alternative : splitTop(body, '|')) {
            List<String> partial = new ArrayList<String>();
            partial.add("");
            int i = 0;
            String a = alternative.trim();
            while (i < a.length()) {
                char c = a.charAt(i);
                List<String> options;
                if (c == '<') {
                    int end = a.indexOf('>', i);
                    String ref = a.substring(i, end + 1);
                    String refBody = rules.get(ref);
                    if (refBody == null) {
                        throw new IllegalArgumentException("rule not defined: " + ref);
                    }
                    options = expand(refBody, rules, depth + 1);
                    i = end + 1;
                } else if (c == '[' || c == '(') {
                    int end = matching(a, i);
                    options = expand(a.substring(i + 1, end), rules, depth + 1);
                    if (c == '[') {
                        options.add("");
                    }
                    i = end + 1;
                } else if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                } else {
                    int end = i;
                    while (end < a.length() && "<[( \t\n".indexOf(a.charAt(end)) < 0) {
                        end++;
                    }
                    options = new ArrayList<String>();
                    options.add(normalize(a.substring(i, end)));
                    i = end;
                }
                List<String> next = new ArrayList<String>();
                for (String p : partial) {
                    for (String o : options) {
                        if (next.size() >= MAX_SENTENCES) {
                            break;
                        }
                        next.add(p + o);
                    }
                }
                partial = next;
            }
            result.addAll(partial);
        }
        return result;
    }

    private static List<String> splitTop(String body, char separator) {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int from = 0;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '[' || c == '(') {
                depth++;
            } else if (c == ']' || c == ')') {
                depth--;
            } else if (c == separator && depth == 0) {
                parts.add(body.substring(from, i));
                from = i + 1;
            }
        }
        parts.add(body.substring(from));
        return parts;
    }

    private static int matching(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '[' || c == '(') {
                depth++;
            } else if (c == ']' || c == ')') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        throw new IllegalArgumentException("unbalanced brackets in: " + s);
    }
}
