package timon.common.io;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import timon.common.Log;

/**
 * Copies a folder, or the files of a file map, into a destination folder.
 */
public class FileCopy extends FileOp {
	/**
	 * Exactly one of src and fileMap is set, by the constructor used; run checks src first.
	 */
	private File src;
	private Map<String, File> fileMap;
	private File dstFolder;
	private int fileCount;
	
	/**
	 * Create an operation that copies <code>src</code>, itself included, into <code>dstFolder</code>.
	 * @param src the file or folder to copy
	 * @param dstFolder destination folder
	 * @param fileCount the number of files in src
	 * @param totalSize the size of src in bytes
	 */
	public FileCopy(File src, File dstFolder, int fileCount, long totalSize) {
		this.src = src;
		this.dstFolder = dstFolder;
		this.fileCount = fileCount;
	}
	
	/**
	 * Create an operation that copies the files of a file map into <code>dstFolder</code>.
	 * @param fileMap file map created from {@link FileUtil#collectFiles}
	 * @param dstFolder destination folder
	 */
	public FileCopy(Map<String, File> fileMap, File dstFolder) {
		this.fileMap = fileMap;
		this.dstFolder = dstFolder;
		// Each map entry counts as one file.
		this.fileCount = fileMap.size();
	}
	
	/**
	 * Copy the files. An I/O error is logged, and the listener still gets onFinished.
	 */
	@Override
	public void run() {
		try {
			if (src != null)
				FileUtil.copyFolder(src, dstFolder, fol);
			else
				FileUtil.copyFiles(fileMap, dstFolder, fol);
		} catch (IOException ioe) {
			Log.error(ioe);
			// Only the failure path reports onFinished here, with the planned count, so a listener
			// such as a progress dialog still ends.
			if (fol != null)
				fol.onFinished(fileCount);
		}
	}
}
