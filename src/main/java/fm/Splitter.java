/*
 * Splits a string on each non-overlapping occurrence of a multi-character delimiter and keeps
 * empty pieces. It scans one character at a time and rewinds after a failed partial match.
 */
package fm;

import java.util.ArrayList;

public class Splitter {
  public Splitter() {
  }

  public static String[] split(final String str, final String delimiter) throws Exception {
    if (str == null) throw new Exception("str cannot be null.");
    if (delimiter == null) throw new Exception("delimiter cannot be null.");
    if (StringExtensions.getLength(delimiter) == 0) return new String[]{str};

    final ArrayList parts = new ArrayList();
    // delIndex counts how many delimiter characters have matched so far
    int delIndex = 0;
    int startIndex = 0;
    for (int x = 0; x < StringExtensions.getLength(str); x++) {
      if (str.charAt(x) == delimiter.charAt(delIndex)) {
        if (delIndex == StringExtensions.getLength(delimiter) -1) {
          // The length passed is the delimiter's start minus startIndex. For example, splitting
          // "xabyab" on "ab" gives "x", "y" and a trailing "".
          parts.add(StringExtensions.substring(str, startIndex, (x - delIndex) - startIndex));
          startIndex = x + 1;
        }
        else {
          delIndex++;
          continue;
        }
      }
      else {
        // Rewinds to the start of the partial match so that x++ resumes one character later. For
        // example, "aab" on "ab" still matches at index 1.
        x -= delIndex;
      }
      delIndex = 0;
    }

    parts.add(str.substring(startIndex));

    final String[] strParts = new String[parts.size()];
    return (String[])parts.toArray(strParts);
  }
}
