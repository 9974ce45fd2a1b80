/*
 * Tests FileUtil's copying, deleting, size measuring, text and byte I/O and filename checks on
 * trees built in a JUnit temporary folder. The folder-level tests use tree, which builds three
 * files of 1, 2 and 3 bytes. Recorder listens to an operation and records each file start, whether
 * a dialog was showing at that moment, and the final count. showAndWait uses it to check the
 * progress-dialog variants, which run the operation on another thread. The test thread waits on a
 * latch for onFinished and then drains the event queue before checking that the dialog is gone.
 */
package timon.common.io;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import timon.common.collections.Tuple2;

class FileUtilTest {
	@TempDir
	File tmp;
	
	/** Records the callbacks that a FileOpListener gets. */
	private static class Recorder implements FileOpListener {
		/**
		 * Callbacks come from the operation's thread while the test thread reads, so the list is
		 * synchronized.
		 */
		final List<Integer> fileNums = Collections.synchronizedList(new ArrayList<>());
		/**
		 * Counted down once by onFinished, so the test thread can wait for the end of an
		 * operation.
		 */
		final CountDownLatch finished = new CountDownLatch(1);
		/**
		 * -1 means onFinished has not been called yet.
		 */
		volatile int finishedCount = -1;
		volatile boolean dialogShown;
		
		public void onOpStart(String relPath, File file, int fileNum, int fileCount) {
			fileNums.add(fileNum);
			// The or-assignment keeps true once any file start has seen a dialog.
			dialogShown |= dialogShowing();
		}
		
		public void onFinished(int fileCount) {
			finishedCount = fileCount;
			finished.countDown();
		}
	}
	
	/** Makes tree/a.txt, tree/sub/b.txt and tree/sub/deep/c.txt, 6 bytes in all. */
	private File tree(String parent) throws IOException {
		// The assertions expect write to create missing parent folders, since neither tmp/parent
		// nor tree exists beforehand.
		File root = new File(tmp, parent + "/tree");
		FileUtil.write(new File(root, "a.txt"), "a");
		FileUtil.write(new File(root, "sub/b.txt"), "bb");
		FileUtil.write(new File(root, "sub/deep/c.txt"), "ccc");
		return root;
	}
	
	private static Map<String, File> collect(File folder, boolean includeRootFolder) {
		Map<String, File> map = new HashMap<>();
		// The flag decides whether relative paths start with the folder's own name: without it,
		// copies land at map/sub/b.txt; with it, at c2/tree/sub/deep/c.txt.
		FileUtil.collectFiles(map, folder, includeRootFolder);
		return map;
	}
	
	private static boolean dialogShowing() {
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing());
	}
	
	private static List<Integer> oneTo(int n) {
		// Compared with the recorded numbers, this checks that each file started exactly once,
		// numbered 1 to n in order.
		return IntStream.rangeClosed(1, n).boxed().toList();
	}
	
	@Test
	void copiesFoldersContentsAndFileMaps() throws IOException {
		File src = tree("src");
		Recorder fol = new Recorder();
		// copyFolder copies the folder itself, so the files land under folder/tree.
		FileUtil.copyFolder(src, new File(tmp, "folder"), fol);
		assertArrayEquals("ccc".getBytes(), FileUtil.readBytes(new File(tmp, "folder/tree/sub/deep/c.txt")));
		assertEquals(oneTo(3), fol.fileNums);
		assertEquals(3, fol.finishedCount);
		
		// copyFolderContents copies only what is inside, so there is no tree level.
		FileUtil.copyFolderContents(src, new File(tmp, "contents"));
		assertTrue(new File(tmp, "contents/sub/deep/c.txt").isFile());
		// A null listener is accepted.
		FileUtil.copyFiles(collect(src, false), new File(tmp, "map"), null);
		assertTrue(new File(tmp, "map/sub/b.txt").isFile());
		assertThrows(IOException.class, () -> FileUtil.copyFolder(new File(tmp, "missing"), tmp));
	}
	
	@Test
	void copiesAFileIntoAFolderOrToANewPath() throws IOException {
		File src = new File(tmp, "a.txt");
		FileUtil.write(src, "a");
		File folder = new File(tmp, "folder");
		folder.mkdir();
		// If the destination is an existing folder, the file is copied into it under its own name.
		assertTrue(FileUtil.copyFile(src, folder));
		assertTrue(new File(folder, "a.txt").isFile());
		// If the destination is a new path, the missing folders x and y are made and the file
		// takes the name b.txt.
		assertTrue(FileUtil.copyFile(src, new File(tmp, "x/y/b.txt")));
		// read ends every line with a newline, hence "a\n".
		assertEquals("a\n", FileUtil.read(new File(tmp, "x/y/b.txt")));
		// A bare relative name has no parent folder and lands in the working directory, so it is
		// removed at exit.
		File bare = new File("FileUtilTest-copy.txt");
		bare.deleteOnExit();
		assertTrue(FileUtil.copyFile(src, bare));
	}
	
	@Test
	void deletesFilesAndTheFoldersLeftEmpty() throws IOException {
		File root = new File(tmp, "folder");
		FileUtil.write(new File(root, "sub/b.txt"), "b");
		new File(root, "empty").mkdir();
		// The sub-folder and the empty folder go too, leaving nothing of root.
		FileUtil.deleteFolder(root);
		assertFalse(root.exists());
		
		root = tree("map");
		// Including the root in the map makes the delete remove sub itself, while its sibling
		// a.txt stays.
		FileUtil.deleteFiles(collect(new File(root, "sub"), true), null);
		assertFalse(new File(root, "sub").exists());
		assertTrue(new File(root, "a.txt").exists());
		
		new File(root, "empty/inner").mkdirs();
		// empty holds only an empty folder, so both inner and empty go, while the root survives
		// because it holds a.txt.
		FileUtil.deleteEmptyFolders(root);
		assertFalse(new File(root, "empty").exists());
		assertTrue(new File(root, "a.txt").exists());
	}
	
	/** Runs one show call and checks that the dialog came, the listener heard each file, and the dialog went. */
	private static void showAndWait(Consumer<FileOpListener> show, int fileCount) throws Exception {
		Recorder fol = new Recorder();
		show.accept(fol);
		// Waits at most 10 s for the operation's thread to report the end.
		assertTrue(fol.finished.await(10, TimeUnit.SECONDS));
		// The empty task runs after any dialog-closing work already queued on the event thread, so
		// the final dialog check sees the closed state.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(oneTo(fileCount), fol.fileNums);
		assertEquals(fileCount, fol.finishedCount);
		// With no files there is no file start at which to observe the dialog, so that check is
		// skipped.
		assertTrue(fileCount == 0 || fol.dialogShown);
		assertFalse(dialogShowing());
	}
	
	@Test
	void progressDialogRunsCopiesAndDeletes() throws Exception {
		File src = tree("src");
		String format = "%d/%d %s";
		showAndWait(fol -> FileUtil.showCopy(src, new File(tmp, "c1"), format, fol), 3);
		showAndWait(fol -> FileUtil.showCopy(collect(src, true), new File(tmp, "c2"), format, fol), 3);
		// The counts 3 and 6 match tree's three files of 1 + 2 + 3 bytes.
		showAndWait(fol -> FileUtil.show(new FileCopy(src, new File(tmp, "c3"), 3, 6), format, fol), 3);
		for (String c : new String[] {"c1", "c2", "c3"})
			assertTrue(new File(tmp, c + "/tree/sub/deep/c.txt").isFile(), c);
		
		showAndWait(fol -> FileUtil.showDelete(new File(tmp, "c1/tree"), format, fol), 3);
		showAndWait(fol -> FileUtil.showDelete(collect(new File(tmp, "c2/tree"), true), format, fol), 3);
		showAndWait(fol -> FileUtil.show(new FileDelete(new File(tmp, "c3/tree"), 3, 6), format, fol), 3);
		for (String c : new String[] {"c1", "c2", "c3"})
			assertFalse(new File(tmp, c + "/tree").exists(), c);
		
		// A copy that fails still finishes, so the dialog goes away
		showAndWait(fol -> FileUtil.show(new FileCopy(new File(tmp, "missing"), tmp, 0, 0), format, fol), 0);
		// The test expects a null destination to be rejected before anything runs.
		assertThrows(IllegalArgumentException.class, () -> FileUtil.showCopy(src, null, format, null));
	}
	
	@Test
	void measuresFolderSizes() throws IOException {
		// x is the file count and y the byte total: 1 + 2 + 3 = 6.
		Tuple2<Integer, Long> size = FileUtil.calculateFolderSize(tree("src"));
		assertEquals(3, size.x);
		assertEquals(6L, size.y);
		
		Locale locale = Locale.getDefault();
		// The US locale fixes the decimal point as "." in the formatted sizes.
		Locale.setDefault(Locale.US);
		try {
			// 1536 / 1024 = 1.5, shown with two decimals.
			assertEquals("1.50KB", FileUtil.toSizeString(1536));
			// 2048 × 2^40 bytes stays in TB, so TB is the largest unit.
			assertEquals("2048.00TB", FileUtil.toSizeString(2048L << 40));
		} finally {
			Locale.setDefault(locale);
		}
	}
	
	/** A stream that gives at most 700 bytes a read. */
	private static InputStream chunked(byte[] data) {
		// For 3000 bytes this gives chunks of 700, 700, 700, 700 and 200, and a single read never
		// crosses a chunk, so readers must loop.
		List<InputStream> chunks = new ArrayList<>();
		for (int i = 0; i < data.length; i += 700)
			chunks.add(new ByteArrayInputStream(data, i, Math.min(700, data.length - i)));
		return new SequenceInputStream(Collections.enumeration(chunks));
	}
	
	@Test
	void writesAndReadsTextAndBytes() throws IOException {
		File file = new File(tmp, "new/text.txt");
		// Non-ASCII text round-trips: read adds a final newline, while readBytes shows the file
		// holds UTF-8 with no trailing newline.
		FileUtil.write(file, "grüße ✓\nzwei");
		assertEquals("grüße ✓\nzwei\n", FileUtil.read(file));
		assertArrayEquals("grüße ✓\nzwei".getBytes(StandardCharsets.UTF_8), FileUtil.readBytes(file));
		File bare = new File("FileUtilTest-write.txt");
		bare.deleteOnExit();
		FileUtil.write(bare, "b");
		assertEquals("b\n", FileUtil.read(bare));
		
		// Casting to byte makes the values wrap every 256, so any misplaced chunk shows up.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		assertArrayEquals(data, FileUtil.readFully(chunked(data)));
		byte[] out = new byte[2000];
		// A 2000-byte buffer takes the first 2000 of 3000 bytes across three chunks.
		assertEquals(2000, FileUtil.readFromStream(out, chunked(data)));
		assertArrayEquals(Arrays.copyOf(data, 2000), out);
		// A stream shorter than the buffer returns its own length, 1500.
		assertEquals(1500, FileUtil.readFromStream(out, chunked(Arrays.copyOf(data, 1500))));
	}
	
	@Test
	void checksFilenames() {
		// The extension is what follows the last dot.
		assertEquals("gz", FileUtil.getExtension("a.tar.gz"));
		assertEquals("a.tar", FileUtil.stripExtension("a.tar.gz"));
		// A leading dot does not start an extension.
		assertEquals("", FileUtil.getExtension(".profile"));
		assertEquals(".profile", FileUtil.stripExtension(".profile"));
		// The general check accepts non-ASCII letters and emoji but rejects a blank name and a
		// colon.
		assertTrue(FileUtil.isValidFilename("grüße 😀.txt"));
		assertFalse(FileUtil.isValidFilename(" "));
		assertFalse(FileUtil.isValidFilename("a:b"));
		// The FAT check accepts umlauts but rejects the check mark and the pipe.
		assertTrue(FileUtil.isValidFATFilename("grüße.txt"));
		assertFalse(FileUtil.isValidFATFilename("a✓.txt"));
		assertFalse(FileUtil.isValidFATFilename("a|b"));
	}
}
