/*
 * Turns speech-recognition JSON into text by walking the ws word list and taking the w of each
 * word's first cw candidate. parseIatResult joins those words. parseGrammarResult also returns the
 * overall sc score, uses a candidate's id in place of its word when one is present, and for the
 * local engine gives up on a nomatch word. Malformed JSON is printed, and the text gathered before
 * the error is returned.
 */
package cn.zenrerio.padbotlib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别JSON结果的解析：结果中 ws 为词列表，每个词的 cw 为候选，w 为文字，sc 为得分
 */
public class IFlyJsonParser {

    /**
     * 解析听写结果，返回拼接的文字
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONObject result = new JSONObject(json);
            JSONArray words = result.optJSONArray("ws");
            if (words == null) {
                // With no ws array the result is empty text.
                return "";
            }
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).optJSONArray("cw");
                // Words without candidates are skipped and only the top candidate is kept, so
                // entries with "open" and "door" give "opendoor".
                if (candidates != null && candidates.length() > 0) {
                    text.append(candidates.getJSONObject(0).optString("w"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * 解析语法识别结果
     *
     * @param engineType 引擎类型（cloud/local），本地引擎在无匹配时返回空文字
     * @return [0]识别的文字（语法中标了 !id(n) 的为其编号），[1]结果得分
     */
    public static String[] parseGrammarResult(String json, String engineType) {
        StringBuilder text = new StringBuilder();
        // Stays "0" if the JSON cannot be parsed; otherwise it is sc, or 0 when sc is absent.
        String score = "0";
        try {
            JSONObject result = new JSONObject(json);
            score = String.valueOf(result.optInt("sc", 0));
            JSONArray words = result.optJSONArray("ws");
            if (words != null) {
                for (int i = 0; i < words.length(); i++) {
                    JSONArray candidates = words.getJSONObject(i).optJSONArray("cw");
                    if (candidates == null || candidates.length() == 0) {
                        continue;
                    }
                    String word = candidates.getJSONObject(0).optString("w");
                    // For the local engine, a top candidate containing "nomatch" discards text
                    // already gathered and returns empty text with the score; for any other engine
                    // type it is appended like any other word.
                    if ("local".equals(engineType) && word.contains("nomatch")) {
                        return new String[]{"", score};
                    }
                    // 语法中以 !id(n) 标记的命令，给出其编号
                    text.append(candidates.getJSONObject(0).has("id") ? candidates.getJSONObject(0).optString("id") : word);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing fails partway through, the text holds the words gathered before the failure.
        return new String[]{text.toString(), score};
    }
}
