package timon.common;

/**
 * String related utility functions.
 */
public class StringUtil {
	/**
	 * Get the Unicode code points of a string, so that a character outside the Basic
	 * Multilingual Plane is one value rather than two chars.
	 * @param s the string
	 * @return the code points of s
	 */
	public static int[] toUnicodeArray(String s) {
		// A character outside the BMP gives one value here but two in length().
		return s.codePoints().toArray();
	}
}
