package timon.common;

/**
 * Logging of errors.
 */
public class Log {
	/**
	 * Write a throwable and its stack trace to standard error.
	 * @param t the throwable to log
	 */
	public static void error(Throwable t) {
		// Output goes to standard error only; a null argument throws NullPointerException.
		t.printStackTrace();
	}
}
