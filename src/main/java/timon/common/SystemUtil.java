package timon.common;

/**
 * System and process related utility functions.
 */
public class SystemUtil {
	/**
	 * Wait until a process has ended. An interrupt does not stop the wait; the interrupt
	 * status of the thread is restored once the process has ended.
	 * @param p the process to wait for
	 */
	public static void waitFor(Process p) {
		boolean interrupted = false;
		// An interrupt ends waitFor early while the process still runs, so the loop waits again.
		while (p.isAlive()) {
			try {
				p.waitFor();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		// Set inside the loop, the flag would make waitFor throw at once.
		if (interrupted)
			Thread.currentThread().interrupt();
	}
}
