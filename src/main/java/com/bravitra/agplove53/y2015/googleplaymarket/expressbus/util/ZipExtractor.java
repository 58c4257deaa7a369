/*
 * Extracts a zip archive into a folder on a background thread and exposes progress for polling.
 * The constructor fixes the archive and target folder, creating the folder if needed. unZipStart
 * then runs a worker that sums the uncompressed entry sizes, streams each entry to disk and
 * updates the shared ProgressInfo as bytes are written. Callers poll isUnzipWork, then check
 * isUnzipFailed.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

	public static String TAG = ZipExtractor.class.getSimpleName();

	/**
	 * Read buffer size in bytes; each loop pass writes at most this many bytes and adds them to
	 * the progress counters.
	 */
	protected final int BUFFER_SIZE = 536;
	/**
	 * Volatile so a polling thread sees the worker's final write. unzipFailed is set before it, so
	 * reading isUnzipWork first and then isUnzipFailed gives a consistent answer.
	 */
	private volatile boolean unzipDone = false;
	private boolean unzipFailed = false;
	protected File targetDir;
	protected File zipFile;
	private Thread worker = new Thread();
	/**
	 * Written by the worker thread and read by pollers. It is created once per extractor, so a
	 * second unZipStart keeps adding to the same byte totals.
	 */
	public ProgressInfo Info;

	public ZipExtractor(String zipFile, String targetDir) {

		Logger.info(TAG, "abcd filepath = " + zipFile);
		Logger.info(TAG, "abcd unZipPath = " + targetDir);

		Info = new ProgressInfo();
		this.zipFile = new File(zipFile);
		// A null target falls back to the zip file's folder.
		if (targetDir == null) {
			targetDir = this.zipFile.getParent();

		}
		File tmp = new File(targetDir, "");

		if (!tmp.exists()) {
			tmp.mkdirs();

		}
		this.targetDir = new File(targetDir);

		unzipDone = false;
	}

	public void deleteZipFile() {
		if (zipFile.isFile()) {
			zipFile.delete();
		}
	}

	/**
	 * Turns true when the worker ends, on success and on exception alike; isUnzipFailed() tells
	 * the two apart.
	 */
	public boolean isUnzipWork() {
		return unzipDone;
	}

	public boolean isUnzipFailed() {
		return unzipFailed;
	}

	/**
	 * Starts a new thread on every call and always returns true. The outcome shows only through
	 * isUnzipWork(), isUnzipFailed() and Info.
	 */
	public boolean unZipStart() {
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				ZipInputStream zis = null;
				FileOutputStream fout = null;
				try {
					// The total is the entries' uncompressed size, the bytes that progress adds up.
					// It is read first, so a broken archive fails before any stream is left open.
					long totalSize = 0;
					// ZipEntry.getSize gives -1 when an entry's size is unknown, and that value is
					// added as it is.
					try (ZipFile zf = new ZipFile(zipFile)) {
						for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();)
							totalSize += entries.nextElement().getSize();
					}

					// read
					FileInputStream fis = new FileInputStream(zipFile);

					Info.setTotalsize(totalSize);
					zis = new ZipInputStream(fis);
					ZipEntry ze;
					int size;
					byte[] buffer = new byte[BUFFER_SIZE];

					// create target directory
					if (!targetDir.isDirectory())
						targetDir.mkdir();

					// The trailing separator keeps a sibling folder from passing the prefix test:
					// with base /data/out/, an entry resolving to /data/outer/a.txt is rejected.
					String basePath = targetDir.getCanonicalPath() + File.separator;

					// read
					while ((ze = zis.getNextEntry()) != null) {
						// get
						File outFile = new File(targetDir + "/" + ze.getName());
						// An entry whose path resolves outside the target, such as ../x.txt, is
						// logged and skipped instead of failing the whole run.
						if (!outFile.getCanonicalPath().startsWith(basePath)) {
							Logger.info(TAG, "zipFileInfo = skip entry outside target = " + ze.getName());
							continue;
						}
						if (ze.isDirectory()) {
							outFile.mkdirs();
							continue;
						}
						// Creates missing parent folders, since a file entry may come before its
						// folder entry or have none at all.
						outFile.getParentFile().mkdirs();
						fout = new FileOutputStream(outFile);

						Logger.info(TAG, "----------------------------------------------------------------------------------------------");
						Logger.info(TAG, "zipFileInfo = ze.getName()    \t\t= " + targetDir + "/" + ze.getName());
						Logger.info(TAG, "zipFileInfo = ze.getSize()    \t\t= " + ze.getSize());
						Logger.info(TAG, "zipFileInfo = ze.getComment() \t\t= " + ze.getTime());
						Logger.info(TAG, "zipFileInfo = ze.getCompressedSize()  = " + ze.getCompressedSize());

						Info.setFileUnzipSize(0);
						Info.setFileSize(ze.getSize());
						Info.setName(ze.getName());
						// write
						while ((size = zis.read(buffer)) != -1) {
							fout.write(buffer, 0, size);
							Info.setTotalUnzipSize(Info.getTotalUnzipSize() + size);
							Info.setFileUnzipSize(Info.getFileUnzipSize() + size);
						}
						// Each stream is closed here after its entry; the finally block covers
						// only the one still open when an exception hits.
						fout.flush();
						fout.close();
						Logger.info(TAG, "zipFileInfo = Info.getTotalsizePersent()  = " + Info.getTotalsizePersent());

					}

					Logger.info(TAG, "-------------------------------------------압축해제 완료 ---------------------------------------------------");
					Logger.info(TAG, "zipFileInfo = Info.getTotalsize()   \t\t= " + Info.getTotalsize());
					Logger.info(TAG, "zipFileInfo = Info.getTotalUnzipSize()    = " + Info.getTotalUnzipSize());

					unzipDone = true;

				} catch (Exception e) {
					e.printStackTrace();
					unzipFailed = true;
					unzipDone = true;
				} finally {
					if (fout != null) {
						try {
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (zis != null) {
						try {
							Logger.info(TAG, "kkkkkkkkkkkk2222k");
							zis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		worker.start();
		return true;
	}

	/**
	 * Counts are floats that start at 1, so before a run the percentages divide without hitting
	 * zero: 1/1 gives 100. totalUnzipSize keeps that starting 1 during a run, so 500 of 1,000
	 * bytes reads (501/1000)*100 = 50.1, cast to 50.
	 */
	public class ProgressInfo {

		private float totalSize = 1;// 전체 크기
		private float totalUnzipSize = 1;// 진행한 용량
		private String name; // file name
		private float fileSize = 1; // file size
		private float fileUnzipSize = 1; // unzip size

		public long getFileSize() {
			return (long) fileSize;
		}

		public int getFileSizePersent() {
			return (int) ((fileUnzipSize / fileSize) * 100);
		}

		public long getFileUnzipSize() {
			return (long) fileUnzipSize;
		}

		public String getName() {
			return name;
		}

		public long getTotalUnzipSize() {
			return (long) totalUnzipSize;
		}

		public long getTotalsize() {
			return (long) totalSize;
		}

		/**
		 * For an empty archive the total is 0, so 1/0 in float is Infinity and the int cast
		 * returns Integer.MAX_VALUE.
		 */
		public int getTotalsizePersent() {
			return (int) ((totalUnzipSize / totalSize) * 100);
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}

		public void setFileUnzipSize(long fileUnzipSize) {
			this.fileUnzipSize = fileUnzipSize;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setTotalUnzipSize(long totalUnzipSize) {
			this.totalUnzipSize = totalUnzipSize;
		}

		public void setTotalsize(long totalSize) {
			this.totalSize = totalSize;
		}

	}

}
