/*
 * Splits text into lines on '\n', trims each line and drops the empty ones, keeping the remaining
 * lines in their original order.
 */
package fm.icelink;

import fm.ArrayListExtensions;

import java.util.ArrayList;

class StringExtensions {
    public static String[] splitAndClean(String inputString) {
        ArrayList<String> lines = ArrayListExtensions.createArray(fm.StringExtensions.split(inputString, new char[] { '\n' }));
        for (int i = 0; i < ArrayListExtensions.getCount(lines); i++) {
            // trim also strips a trailing '\r', so text with "\r\n" line endings comes out the
            // same.
            ArrayListExtensions.getItem(lines).set(i, ((String) ArrayListExtensions.getItem(lines).get(i)).trim());
            if (fm.StringExtensions.isNullOrEmpty((String) ArrayListExtensions.getItem(lines).get(i))) {
                ArrayListExtensions.removeAt(lines, i);
                // After a removal the next line shifts into slot i, so i steps back to check it;
                // "a", "", "", "b" yields "a", "b".
                i--;
            }
        }
        return lines.toArray(new String[0]);
    }

    public StringExtensions() {}
}
