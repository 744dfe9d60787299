/*
 * Splits a string on a literal, possibly multi-character delimiter, matching one character at a
 * time instead of using a regex.
 */
package fm.websync;

import fm.StringExtensions;

import java.util.ArrayList;

class Splitter
{
	public Splitter()
	{
	}
	
	public static String[] split(String str, String delimiter) throws Exception
	{
		// Null arguments throw instead of returning an empty result.
		if (str == null) { throw new Exception("str cannot be null."); }
		
		if (delimiter == null) { throw new Exception("delimiter cannot be null."); }
		
		String[] parts;
		
		if (StringExtensions.getLength(delimiter) == 0)
		{
			// An empty delimiter leaves the string whole, as one part.
			parts = new String[] { str };
		}
		else
		{
			int i = 0;
			int delimCounter = 0;
			int strBound = str.length();
			int delimBound = delimiter.length();
			int startIndex = 0;
			ArrayList<String> strParts = new ArrayList<String>();
			
			for (i = 0; i < strBound; i++)
			{
				char c = new Character(str.charAt(i));
				char d = new Character(delimiter.charAt(delimCounter));
				
				if (c == d)
				{
					if (delimCounter == delimBound - 1)
					{
						// The third argument is a length, the part before the delimiter; for
						// "a,,b" split on ",," the match ends at index 2, giving length 2 - 1 - 0
						// = 1, so the part is "a".
						strParts.add(StringExtensions.substring(str, startIndex, i - delimCounter - startIndex));
						startIndex = i + 1;
						delimCounter = 0;
					}
					else
					{
						delimCounter++;
					}
				}
				else
				{
					// On a partial-match failure this backs up, and the loop's increment resumes
					// one character after where that partial match began.
					i -= delimCounter;
					delimCounter = 0;
				}
			}
			
			// The remainder is always added, so a string ending in the delimiter gives a trailing
			// empty part, and n delimiters give n + 1 parts.
			strParts.add(str.substring(startIndex));
			parts = strParts.toArray(new String[0]);
		}
		
		return parts;
	}
}
