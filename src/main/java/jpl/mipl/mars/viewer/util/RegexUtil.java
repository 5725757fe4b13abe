package jpl.mipl.mars.viewer.util;

import java.util.regex.Pattern;

public class RegexUtil {
	/** the default wildcard (which means == to anything) */
	public static final String DEFAULT_WILDCARD = "*";
	/** the wildcard utilized by java regex's to match anything  */
	public static final String DEFAULT_REGEX = ".*";
	/**
	 * Because this is true, every wildcard matches as a substring. Example: "MI" becomes
	 * "^.*MI.*$" and so matches "xxMIyy".
	 */
	public static final boolean AUTO_INCLUDE_STAR_EXPRESSIONS = true;

	/**
	 * answers the question:  Does the given expression satisfy the 'filter' criteria?
	 * this method assumes the expression might contain wildcard characters 'anything'.
	 *
	 * @param expression
	 * @param wilcard, the expression to test for enforcing filter rule.   only wildcard support will be utilized (no reg ex's)
	 * @return boolean
	 */
	public static boolean satifiesWildcardExpression(String expression, String wilcard) {
		// wilcard must be non-null; wildcardToRegex dereferences it before any null check.
		return satifiesRegularExpression(expression, wildcardToRegex(wilcard));
	}

	/**
	 * answers the question:  Does the given expression satisfy the 'filter' criteria?
	 * this method assumes the expression might contain regex characters.
	 *
	 * @param expression
	 * @param regex, the expression to test for enforcing filter rule.   the full range of regex chars can be utilized
	 * @return boolean, false if either argument is null
	 */
	public static boolean satifiesRegularExpression(String expression, String regex) {
		if (expression == null) {
			return false;
		}
		if (regex == null) {
			return false;
		}

		// Pattern.matches requires the whole expression to match, and compiles the regex on every
		// call.
		return Pattern.matches(regex, expression);
	}


	/**
	 * given a string (interpreted as a wildcard expression, like *MI* or *MI), returns the
	 * regular expression representing those same characters.
	 *
	 * @param wildcardSearchString
	 * @return String as regular expression
	 */
	public static String wildcardToRegex(String wildcardSearchString) {
        // Example: "*MI?" becomes "^.*.*MI..*$".
        StringBuffer s = new StringBuffer(wildcardSearchString.length());
        s.append('^');
        if (AUTO_INCLUDE_STAR_EXPRESSIONS) {
	        s.append(DEFAULT_REGEX);
        }
        int length = wildcardSearchString.length();
        for (int i = 0; i < length; i++) {
            char c = wildcardSearchString.charAt(i);
            switch(c) {
                case '*':
                s.append(DEFAULT_REGEX);
                break;
                case '?':
                s.append(".");
                break;
                // escape special regexp-characters
                case '(': case ')': case '[': case ']': case '$':
                case '^': case '.': case '{': case '}': case '|':
                case '\\':
                s.append("\\");
                s.append(c);
                break;
                default:
                s.append(c);
                break;
            }
        }
        if (AUTO_INCLUDE_STAR_EXPRESSIONS) {
	        s.append(DEFAULT_REGEX);
        }
        s.append('$');
        return s.toString();
	}
}
