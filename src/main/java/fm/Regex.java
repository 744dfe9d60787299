package fm;

import java.util.regex.Pattern;

public class Regex {
	/// Checks if the whole input matches the given expression.
	public static boolean isMatch(String input, String matchExpression) {
		return Pattern.compile(matchExpression).matcher(input).matches();
	}
	
	/// Checks if the whole input matches the pattern given in the constructor.
	public boolean isMatch(String input) {
		return Pattern.compile(_pattern).matcher(input).matches();
	}
	
	public Regex(String pattern) {
		_pattern = pattern;
	}
	
	private String _pattern;
}
