package timon.common.io;

import java.io.File;

/**
 * Gets notified of the progress of an operation on files, such as a copy or a delete.
 */
public interface FileOpListener {
	/**
	 * Called when the operation starts on a file.
	 * @param relPath the relative path of the file
	 * @param file the file
	 * @param fileNum the number of the file, counting from 1
	 * @param fileCount the number of files in the operation
	 */
	void onOpStart(String relPath, File file, int fileNum, int fileCount);
	
	/**
	 * Called when the operation has finished.
	 * @param fileCount the number of files in the operation
	 */
	void onFinished(int fileCount);
}
