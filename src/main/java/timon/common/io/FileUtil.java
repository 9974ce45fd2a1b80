package timon.common.io;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import timon.common.Log;
import timon.common.StringUtil;
import timon.common.SystemUtil;
import timon.common.collections.Tuple2;

/**
 * General filesystem and I/O related utility functions.
 */
public class FileUtil {
	/**
	 * Copy the contents of folder <code>src</code> (including <code>src</code> itself)
	 * into folder <code>dstFolder<code>.
	 * @param src the folder to copy
	 * @param dstFolder destination folder
	 * @return destination folder with copy results
	 * @throws IOException on I/O error
	 */
	public static File copyFolder(File src, File dstFolder) throws IOException {
		return copyFolder(src, dstFolder, null);
	}
	
	/**
	 * Copy the contents of folder <code>src</code> (including <code>src</code> itself)
	 * into folder <code>dstFolder<code>. The FileOpListener <code>fol</code> will get
	 * a callback for every file being copied.
	 * @param src the folder to copy
	 * @param dstFolder destination folder
	 * @param fol FileOpListener that get's a notification for each copied file
	 * @return destination folder with copy results
	 * @throws IOException on I/O error
	 */
	public static File copyFolder(File src, File dstFolder, FileOpListener fol) throws IOException {
		if (!src.exists())
			throw new IOException("File doesn't exist: " + src.getAbsolutePath());
		
		Map<String, File> fileMap = new HashMap<>();
		collectFiles(fileMap, src, true);
		
		return copyFiles(fileMap, dstFolder, fol);
	}
	
	/**
	 * Copy the contents of folder <code>src</code> (NOT including <code>src</code> itself)
	 * into folder <code>dstFolder<code>.
	 * @param src the folder to copy
	 * @param dstFolder destination folder
	 * @return destination folder with copy results
	 * @throws IOException on I/O error
	 */
	public static File copyFolderContents(File src, File dstFolder) throws IOException {
		return copyFolderContents(src, dstFolder, null);
	}
	
	/**
	 * Copy the contents of folder <code>src</code> (NOT including <code>src</code> itself)
	 * into folder <code>dstFolder<code>. The FileOpListener <code>fol</code> will get
	 * a callback for every file being copied.
	 * @param src the folder to copy
	 * @param dstFolder destination folder
	 * @param fol FileOpListener that get's a notification for each copied file
	 * @return destination folder with copy results
	 * @throws IOException on I/O error
	 */
	public static File copyFolderContents(File src, File dstFolder, FileOpListener fol) throws IOException {
		if (!src.exists())
			throw new IOException("File doesn't exist: " + src.getAbsolutePath());
		
		Map<String, File> fileMap = new HashMap<>();
		collectFiles(fileMap, src, false);
		
		return copyFiles(fileMap, dstFolder, fol);
	}
	
	/**
	 * Copy the specified fileMap (use collectFiles to create).
	 * @param fileMap file map created from collectFiles
	 * @param dstFolder destination folder
	 * @param fol FileOpListener that get's a notification for each copied file
	 * @return destination folder with copy results
	 * @throws IOException on I/O error
	 */
	public static File copyFiles(Map<String, File> fileMap, File dstFolder, FileOpListener fol) throws IOException {
		int t = 0;
		for (Map.Entry<String, File> entry : fileMap.entrySet()) {
			String relPath = entry.getKey();
			File f = entry.getValue();				
			t++;
			
			// fileNum counts from 1 up to fileMap.size(), in the map's iteration order.
			if (fol != null)
				fol.onOpStart(relPath, f, t, fileMap.size());
			
			// Keys in fileMap are relative paths with '/' separators, appended under dstFolder to
			// form the target path.
			File dst = new File(dstFolder.getAbsolutePath() + File.separator + relPath);
			// Parent folders must exist before the output stream can be opened.
			dst.getParentFile().mkdirs();
			dst.createNewFile();
			
			try (FileInputStream fin = new FileInputStream(f); FileOutputStream fout = new FileOutputStream(dst)) {
		        FileChannel ic = fin.getChannel();
		        FileChannel oc = fout.getChannel();
		        ic.transferTo(0, ic.size(), oc);
			}
		}
		
		if (fol != null)
			fol.onFinished(fileMap.size());
		
		return dstFolder;
	}
	
	/**
	 * Copy a file srcFile to dst. If dst is an existing folder, srcFile will be copied
	 * into that folder, otherwise it will be copied to dst as a new file, creating any
	 * non-existing parent folders of dst.
	 * @param srcFile a file to copy
	 * @param dst the destination folder or path
	 * @return true on successful copy, otherwise false 
	 */
	public static boolean copyFile(File srcFile, File dst) {
		try {
			if (dst.isDirectory()) {
				dst.mkdirs();
				dst = new File(dst.getAbsolutePath() + "/" + srcFile.getName());
			} else {
				// An existing file at dst is deleted first and replaced by the copy.
				dst.delete();
				dst.getAbsoluteFile().getParentFile().mkdirs();
				dst.createNewFile();
			}
			try (FileInputStream fin = new FileInputStream(srcFile); FileOutputStream fout = new FileOutputStream(dst)) {
		        FileChannel ic = fin.getChannel();
		        FileChannel oc = fout.getChannel();
		        ic.transferTo(0, ic.size(), oc);
			}
		} catch (IOException ioe) {
			Log.error(ioe);
			return false;
		}
		
		return true;
	}

	/**
	 * Recursively delete a folder.
	 * @param file the folder to be deleted
	 */
	public static void deleteFolder(File file) {
		deleteFolder(file, null);
	}
	
	/**
	 * Recursively delete a folder.
	 * @param file the folder to be deleted
	 * @param fol FileOpListener that get's notified of the deletion
	 */
	public static void deleteFolder(File file, FileOpListener fol) {
		// On Windows the folder is removed by a shell command, so the listener gets no per-file
		// callbacks and onFinished reports a count of 0.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
	        Runtime runtime = Runtime.getRuntime();
	        try {
				Process p = runtime.exec(new String[]{"cmd", "/C", "rmdir /S /Q \"" + file.getAbsolutePath().replace('/', '\\') + "\""});
				SystemUtil.waitFor(p);
			} catch (IOException e) {
				Log.error(e);
			}
			if (fol != null)
				fol.onFinished(0);
		} else {
			Map<String, File> fileMap = new HashMap<>();
			collectFiles(fileMap, file, true);
			// The finish event is suppressed here because deleteFolder sends onFinished itself
			// after this call.
			deleteFiles(fileMap, fol, false);
			// Folders that held no file are not in fileMap, so they, and the folder itself, go here.
			deleteEmptyFolders(file);
			if (fol != null)
				fol.onFinished(fileMap.size());
		}
	}
	
	/**
	 * Delete all files specified in fileMap. Deletes folders in the path of each file
	 * that become empty.
	 * @param fileMap fileMap created by collectFiles
	 * @param fol FileOpListener that get's a notification for each deleted file
	 */
	public static void deleteFiles(Map<String, File> fileMap, FileOpListener fol) {
		deleteFiles(fileMap, fol, true);
	}
	
	/**
	 * Delete all files specified in fileMap. Deletes folders in the path of each file
	 * that become empty.
	 * @param fileMap fileMap created by collectFiles
	 * @param fol FileOpListener that get's a notification for each deleted file
	 * @param generateFinishEvent true to generate an onFinished event, false otherwise
	 */
	private static void deleteFiles(Map<String, File> fileMap, FileOpListener fol, boolean generateFinishEvent) {
		int t = 0;
		for (Map.Entry<String, File> entry : fileMap.entrySet()) {
			String relPath = entry.getKey();
			File f = entry.getValue();
			t++;
			
			if (fol != null)
				fol.onOpStart(relPath, f, t, fileMap.size());
			
			// Delete it
			f.delete();
			// Delete all empty folders, in f's folder and then the folders of relPath above it
			File folder = f.getParentFile();
			deleteEmptyFolders(folder);
			int i = relPath.lastIndexOf('/');
			while ((i = relPath.lastIndexOf('/', i - 1)) >= 0) {
				folder = folder.getParentFile();
				folder.delete();
			}
		}
		
		if (generateFinishEvent && fol != null)
			fol.onFinished(fileMap.size());
	}
	
	/**
	 * Add all files inside folder <code>file</code> to a map, keyed by relative path.
	 * If <code>includeRootFolder</code> is true, the paths start with the name of <code>file</code>.
	 */
	public static void collectFiles(Map<String, File> map, File file, boolean includeRootFolder) {
		// A plain file is stored under its own name, whatever includeRootFolder says.
		if (!file.isDirectory())
			map.put(file.getName(), file);
		else {
			// Without the root folder, each child starts with an empty relative path, so keys do
			// not begin with the folder's name.
			if (!includeRootFolder) {
				for (File f : file.listFiles())
					collectFiles(map, f, "");
			} else
				collectFiles(map, file, "");
		}
	}
	
	private static void collectFiles(Map<String, File> map, File file, String relPath) {
		String path;
		// An empty relPath marks the top level, so no leading '/' is added.
		if (relPath.length() > 0)
			path = relPath + '/' + file.getName();
		else
			path = file.getName();
		
		if (file.isDirectory()) {
			for (File f : file.listFiles())
				collectFiles(map, f, path);
		} else
			map.put(path, file);
	}
	
	public static void showCopy(File f1, File f2, String formatString, FileOpListener fol) {
		if (f2 == null)
			throw new IllegalArgumentException("Can't copy to a null folder");
		show(f1, f2, formatString, fol);
	}
	
	public static void showCopy(Map<String, File> fileMap, File f2, String formatString, FileOpListener fol) {
		if (f2 == null)
			throw new IllegalArgumentException("Can't copy to a null folder");
		show(fileMap, f2, formatString, fol);
	}
	
	public static void showDelete(File f, String formatString, FileOpListener fol) {
		show(f, null, formatString, fol);
	}
	
	public static void showDelete(Map<String, File> fileMap, String formatString, FileOpListener fol) {
		show(fileMap, null, formatString, fol);
	}
	
	public static void show(final FileOp op, final String formatString, final FileOpListener fol) {
		show(op, null, formatString, fol);
	}
	
	/**
	 * Calculate the total file count and file size of a folder and all its subfolders.
	 * Returns a Tuple2<Integer, Long> where x holds the total number of files and y
	 * the total size in bytes.
	 * @param file a folder
	 * @return tuple containing total filecount and filesize
	 */
	public static Tuple2<Integer, Long> calculateFolderSize(File file) {
		Tuple2<Integer, Long> tuple = new Tuple2<>();
		tuple.x = 0;
		tuple.y = 0l;
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				Tuple2<Integer, Long> t = calculateFolderSize(f);
				tuple.x += t.x;
				tuple.y += t.y;
			}
		} else {
			tuple.x = 1; // Filecount (1 File)
			tuple.y = file.length(); // Filesize in bytes
		}
		return tuple;
	}
	
	private static void show(final Object source, final File dstFolder, final String formatString, final FileOpListener fol) {
		final JLabel messageLabel = new JLabel("Initializing...");
		final JProgressBar progressBar = new JProgressBar();
		
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		panel.add(messageLabel, BorderLayout.CENTER);
		panel.add(progressBar, BorderLayout.SOUTH);
		
		final JDialog dialog = new JDialog();
		dialog.setResizable(false);
		// The dialog cannot be closed by the user; it is disposed only when the operation sends
		// onFinished.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setAlwaysOnTop(true);
		
		panel.setPreferredSize(new Dimension(400, 60));
		dialog.add(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		
		FileOpListener progressListener = new FileOpListener() {
			@Override
			public void onOpStart(final String relPath, final File file, final int fileNum, final int fileCount) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						progressBar.setMaximum(fileCount);
						progressBar.setValue(fileNum);
						// At most the first 32 characters of the path are shown so the message
						// fits the fixed dialog width.
						String p = relPath.substring(0, Math.min(32, relPath.length()));
						
						// formatString receives the file number, the total count and the shortened
						// path, in that order.
						messageLabel.setText(String.format(formatString, fileNum, fileCount, p));
						
						if (fol != null)
							fol.onOpStart(relPath, file, fileNum, fileCount);
					}
				});
			}

			@Override
			public void onFinished(final int fileCount) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (fol != null)
							fol.onFinished(fileCount);
						
						dispose();
					}
					
					private void dispose() {
						dialog.setVisible(false);
						dialog.dispose();
					}
				});
			}
		};
		
		// The operation runs on a separate thread so the dialog stays responsive; listener
		// callbacks are sent back to the event thread through invokeLater.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				FileOp op;
				
				// A File source is measured first so the operation knows the total file count and
				// size; a FileOp source runs as it is; a Map source is passed on unchanged, and a
				// null dstFolder means delete.
				if (source instanceof File) {
					File sf = (File) source;
					Tuple2<Integer, Long> sizeTuple = calculateFolderSize(sf);
					if (dstFolder != null) {
						op = new FileCopy(sf, dstFolder, sizeTuple.x, sizeTuple.y);
					} else {
						op = new FileDelete(sf, sizeTuple.x, sizeTuple.y);
					}
				} else if (source instanceof FileOp) {
					op = (FileOp) source;
				} else {
					if (dstFolder != null) {
						op = new FileCopy((Map<String, File>) source, dstFolder);
					} else {
						op = new FileDelete((Map<String, File>) source);
					}
				}
				
				op.setFileOpListener(progressListener);
				op.run();
			}
		});
		t.start();
	}
	
	/**
	 * Create a {@link String} representing a filesize (or any long value in general).
	 * @param filesize the size of file in bytes
	 * @return a string representing the filesize in MB, KB etc.
	 */
	public static String toSizeString(long filesize) {
		String[] units =  {"B", "KB", "MB", "GB", "TB"};
		
		int index = 0;
		long remainder = filesize;
		// Each step divides by 1024 with a shift; the index stops at TB, so larger sizes stay in
		// TB with a remainder of 1024 or more.
		while (remainder >= 1024 && index < units.length - 1) {
			remainder >>= 10;
			index++;
		}
		
		// The fraction is the part of filesize below the chosen unit, scaled to that unit. For
		// 1536 bytes, remainder is 1 and index 1, so fraq is (1536 - 1024) / 1024 = 0.5 and the
		// result is "1.50KB" (decimal separator depends on the default locale).
		double fraq = (filesize - (remainder << (10 * index))) / Math.pow(1024, index);
		return String.format("%.2f%s", remainder + fraq, units[index]);
	}
	
	/**
	 * Recursively delete all empty subfolders of folder, and folder itself if it ends up empty.
	 * @param folder the folder to clean up
	 */
	public static void deleteEmptyFolders(File folder) {
		if (folder.isDirectory()) {
			for (File f : folder.listFiles()) {
				if (f.isDirectory())
					deleteEmptyFolders(f);
			}
			
			// This is checked after the subfolders are handled, so a folder whose subfolders were
			// all empty is removed too.
			boolean empty = folder.list().length == 0;
    		if (empty)
    			folder.delete();
		}
	}
	
	public static String read(String filename) throws IOException {
		return read(new File(filename));
	}
	
	public static String read(File file) throws IOException {
		FileInputStream fin = new FileInputStream(file);
		String result = null;
		try {
			result = read(fin);
			fin.close();
		} finally {
			fin.close();
		}
		return result;
	}
	
	public static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		
		// First we must read all data since we don't know the length of file
		BufferedReader bufferedIn = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		// readLine drops line endings, so every line gets '\n', including a final line that had
		// none.
		while((line = bufferedIn.readLine()) != null) {
			sb.append(line);
			sb.append('\n');
		}
		bufferedIn.close();
		
		return sb.toString();
	}
	
	public static byte[] readBytes(File file) throws IOException {
		// The array is sized from the file length, so files over Integer.MAX_VALUE bytes do not
		// fit, and a single read call may fill less than the whole array.
		byte[] result = new byte[(int) file.length()];
		FileInputStream fin = new FileInputStream(file);
		fin.read(result);
		fin.close();
		return result;
	}
	
	/**
	 * An efficient way to read all data in an input stream and return as bytes. Returns the
	 * data in the specified InputStream in a byte array.
	 * @param in the InputStream to read data from
	 * @return the data as a byte array
	 * @throws IOException on any I/O error
	 */
	public static byte[] readFully(InputStream in) throws IOException {
		int read = 0;
		int offset = 0;
		byte[] buffer = new byte[1024];
		while (true) {
			// The buffer doubles only once it is completely full, so a read never requests zero
			// bytes, which could otherwise loop without reaching end of stream.
			if (buffer.length == offset) { // Full?
				byte[] temp = buffer; // Save a ref to current buffer
				buffer = new byte[temp.length * 2]; // Create a buffer twice the size
				System.arraycopy(temp, 0, buffer, 0, offset); // Copy contents to new buffer
			}
				
			read = in.read(buffer, offset, buffer.length - offset); // Read contents from input stream into buffer
			// The result is trimmed to the bytes actually read; an empty stream gives an empty
			// array.
			if (read == -1) { // End of file
				byte[] result = new byte[offset];
				System.arraycopy(buffer, 0, result, 0, offset);
				return result;
			}
			
			offset += read;
		}
	}
	
	/**
	 * Read from the input stream into out until the end of stream is reached or out is full.
	 * A single read call may return fewer bytes than requested, so reading is repeated.
	 * @param out byte[] to read data into
	 * @param in input stream to read data from
	 * @return number of bytes read into out
	 */
	public static int readFromStream(byte[] out, InputStream in) throws IOException {
		int readIn = 0;
		int offset = 0;
		while (true) {
			// A read with zero length would never reach the end of stream
			if (offset == out.length)
				return offset;
			
			// A read may return fewer bytes than asked for, so the loop continues until the array
			// is full or the stream ends.
			readIn = in.read(out, offset, out.length - offset);

			if (readIn < 0) {
				// We're at the end of input stream, must return here
				return offset;
			}
			
			offset += readIn;
		}
	}
	
	public static void write(String filename, String content) throws IOException {
		write(new File(filename), content);
	}
	
	public static void write(File file, String content) throws IOException {
		ByteArrayInputStream bin = new ByteArrayInputStream(content.getBytes("UTF-8"));
		write(file, bin);
		bin.close();
	}
	
	public static void write(String filename, InputStream in) throws IOException {
		write(new File(filename), in);
	}
	
	public static void write(File file, InputStream in) throws IOException {
		// Parent folders are created only if the file does not exist yet.
		if (!file.exists())
			file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream fout = new FileOutputStream(file)) {
			write(fout, in);
		}
	}
	
	public static void write(OutputStream out, InputStream in) throws IOException {
		int read;
		
		int bufferL = 16384;
		byte[] buffer = new byte[bufferL];
		while ((read = in.read(buffer, 0, bufferL)) >= 0)
			out.write(buffer, 0, read);
		
		out.flush();
	}
	
	/**
	 * Get the extension from filename
	 * @param path the filename
	 * @return the extension
	 */
	public static String getExtension(String path) {
		int index = path.lastIndexOf('.');
		// A dot at index 0 is not treated as an extension, so ".profile" yields "".
		if (index > 0 && index < path.length())
			return path.substring(index + 1, path.length());
		else
			return "";
	}
	
	/**
	 * Get the filename without extension
	 * @param path the filename
	 * @return the filename without the extension
	 */
	public static String stripExtension(String path) {
		int index = path.lastIndexOf('.');
		if (index > 0 && index < path.length())
			return path.substring(0, index);
		else
			return path;
	}
	
	/**
	 * Determine whether a filename is a valid filename, i.e. that it doesn't contain any illegal
	 * characters or is only an empty string (which might be a path but definitely isn't a filename).
	 * @param filename the filename to check
	 * @return true if the specified filename is a valid filename
	 */
	public static boolean isValidFilename(String filename) {
		if (filename.trim().length() == 0)
			return false;
		
		char[] illegalChars = "?[]/\\=+<>:;\",*|".toCharArray();
		
		// Code points are compared rather than chars, so characters outside the Basic Multilingual
		// Plane count as single values.
		int[] unicode = StringUtil.toUnicodeArray(filename);
		for (int n = 0; n < unicode.length; n++)
			for (int x = 0; x < illegalChars.length; x++)
				if (unicode[n] == illegalChars[x])
					return false;
		
		return true;
	}
	
	/**
	 * Check whether the filename contains characters above code point 255,
	 * i.e. not allowed on FAT filesystems.
	 * 
	 * In addition minimum name check is performed, see {@link #isValidFilename}.
	 * 
	 * @param filename the filename to check
	 * @return true if the specified filename is a valid filename on filesystem
	 * @see #isValidFilename
	 */
	public static boolean isValidFATFilename(String filename) {
		if (!isValidFilename(filename))
			return false;
		
		int[] unicode = StringUtil.toUnicodeArray(filename);
		// Any code point above 255 rejects the name.
		for (int n = 0; n < unicode.length; n++)
			if (unicode[n] > 255)
				return false;
		
		return true;
	}
}
