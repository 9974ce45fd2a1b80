package timon.common.io;

import java.io.File;
import java.util.Map;

/**
 * Deletes a folder, or the files of a file map.
 */
public class FileDelete extends FileOp {
	private File file;
	private Map<String, File> fileMap;
	
	/**
	 * Create an operation that deletes a folder and everything in it.
	 * @param file the folder to delete
	 * @param fileCount the number of files in the folder
	 * @param totalSize the size of the folder in bytes
	 */
	public FileDelete(File file, int fileCount, long totalSize) {
		this.file = file;
	}
	
	/**
	 * Create an operation that deletes the files of a file map.
	 * @param fileMap file map created from {@link FileUtil#collectFiles}
	 */
	public FileDelete(Map<String, File> fileMap) {
		this.fileMap = fileMap;
	}
	
	/**
	 * Delete the files.
	 */
	@Override
	public void run() {
		// file, set by the first constructor, takes precedence; otherwise fileMap is used. fol is
		// passed on, so FileUtil reports the progress.
		if (file != null)
			FileUtil.deleteFolder(file, fol);
		else
			FileUtil.deleteFiles(fileMap, fol);
	}
}
