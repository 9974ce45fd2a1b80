package timon.common.io;

/**
 * An operation on files that reports its progress to a {@link FileOpListener}.
 * {@link FileUtil#show(FileOp, String, FileOpListener)} runs it on a thread of its own.
 */
public abstract class FileOp implements Runnable {
	/**
	 * Protected so subclasses hand it to FileUtil; null means no progress reports.
	 */
	protected FileOpListener fol;
	
	/**
	 * Set the listener that gets the progress of this operation.
	 * @param fol the listener, or null for none
	 */
	public void setFileOpListener(FileOpListener fol) {
		this.fol = fol;
	}
}
