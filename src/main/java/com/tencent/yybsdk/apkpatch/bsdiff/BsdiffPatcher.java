/*
 * Rebuilds a target file from a source file and a stream of diff records, starting at the output,
 * source and stream offsets held in the control object so that a run can resume. Each record read
 * through c gives three counts: bytes added to source bytes, bytes copied straight from the
 * stream, and a seek applied to the source. After each record the listener gets the new positions
 * and can stop the run. When the output passes a split point, newfile.a() runs and then the
 * listener gets the split index. cancel() takes effect before the next record.
 */
package com.tencent.yybsdk.apkpatch.bsdiff;

import com.tencent.yybsdk.apkpatch.a.a_2;
import com.tencent.yybsdk.apkpatch.v;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.RejectedExecutionException;

/**
 * Bsdiff差分核心实现。
 */
public class BsdiffPatcher {
	/**
	 * Volatile so that a cancel() from another thread is seen by the loop condition; it is checked
	 * only between records, so a record in progress always finishes.
	 */
	private volatile boolean cancelled = false;
	
	public void cancel() {
		cancelled = true;
	}

	/**
	 * 使用差分结果生成新的文件
	 * 
	 * @param sourcePath
	 *            当前原始优化包文件路径 
	 * @param targetPath
	 *            合成的新文件路径
	 * @param controlStream
	 *            差分结果controlStream
	 * @param splitPoints
	 *            执行合成时的分割点, 分割点必须是分割的下标, 不能包括长度
	 * @param listener
	 *            进度回调
	 */
	public void apply(String sourcePath, String targetPath,
			InputStream controlStream, int[] splitPoints,
			b listener, v control) throws InvalidHeaderException,
			IOException {
		int newPos = control.j;
		int oldPos = control.k;
		int controlPos = control.l;
		// The value read here bounds the loop on newPos, and it is read before the skip, so
		// controlPos is counted from the stream position after it.
		int oldsize = new d(controlStream).a();
		RandomAccessFile oldfile = new RandomAccessFile(sourcePath, "r");
		a_2 newfile = null;
		try {
			oldfile.seek(oldPos);
			newfile = new a_2(targetPath, "rw");
			newfile.seek(newPos);
			controlStream.skip(controlPos);
		} catch (IOException e) {
			try {
				oldfile.close();
				if (newfile != null) {
					newfile.close();
				}
			} catch (Exception ignored) {
			}
			throw e;
		}

		// Reads are capped at 65536 bytes, so 150000 add bytes are handled as 65536, 65536 and
		// 18928.
		byte[] buffer = new byte[65536];
		byte[] oldBuffer = new byte[65536];
		boolean dataInit = false;
		int nextSplitStartIndex = 0;
		int curSplitIndex = 0;
		
		try {
			mAPPLY: while ((newPos < oldsize) && !cancelled ) {
				c diffInstruction = new c(
							controlStream);
				int bytesToAddAndSubtract = diffInstruction.a();
				int bytesToCopy = diffInstruction.b();
				int bytesToSeek = diffInstruction.c();
				// Add bytes from oldfile to bits from diff
				{
				int bytesRead = 0;
					while (bytesRead < bytesToAddAndSubtract) {
						int bytesToRead = bytesToAddAndSubtract - bytesRead;
						if (bytesToRead > 65536) {
							bytesToRead = 65536;
						}
						// readFully throws EOFException if the stream ends early, so no short
						// chunk is written.
						new DataInputStream(controlStream).readFully(buffer, 0, bytesToRead);
						oldfile.read(oldBuffer, 0, bytesToRead);

						for (int i = 0; i < bytesToRead; i++) {
							// Byte addition wraps modulo 256; for example, diff 0x05 plus source
							// 0xFE gives 0x03.
							buffer[i] += oldBuffer[i];
						}

						newfile.write(buffer, 0, bytesToRead);
						bytesRead += bytesToRead;
					}
				}

				// Copy bytes from delta stream
				{
					int bytesRead = 0;

					while (bytesRead < bytesToCopy) {
						int bytesToRead = bytesToCopy - bytesRead;
						if (bytesToRead > 65536) {
							bytesToRead = 65536;
						}
						new DataInputStream(controlStream).readFully(buffer, 0, bytesToRead);
						newfile.write(buffer, 0, bytesToRead);
						bytesRead += bytesToRead;
					}
				}

				// Seek bytes into oldfile
				{
					oldfile.seek(oldfile.getFilePointer() + bytesToSeek);
				}

				newPos += bytesToAddAndSubtract
						+ bytesToCopy;
				// Re-read from the file pointer so oldPos includes the seek; newPos counts only
				// the bytes written.
				oldPos = (int) oldfile.getFilePointer();
				// Counts control-stream bytes consumed, the control record's c.SIZE bytes included, so
				// that a resume from l lands on a record.
				controlPos += bytesToAddAndSubtract
						+ bytesToCopy + c.SIZE;
				// A false return stops the run after this record, and the positions just reported
				// are where a resume picks up.
				if (listener != null && !listener.a(newPos, oldsize, oldPos, controlPos)) {
					break mAPPLY;
				}

				// Runs only when both splitPoints and listener are set. The scan starts at
				// nextSplitStartIndex and stops at the first point not yet reached, so the points
				// must ascend. With {100, 200, 300} and newPos 250 it sets curSplitIndex 1 and
				// next start 2, and a record that crosses several points reports only the last.
				if (splitPoints != null && listener != null) {
					// 找到newPos已经越过的最后一个分割点
					for (int i = nextSplitStartIndex; i < splitPoints.length; i++) {
						if (newPos >= splitPoints[i]) {
							curSplitIndex = i;
							nextSplitStartIndex = i + 1;
							dataInit = true;
						} else {
							break;
						}
					}

					if (dataInit) {
						newfile.a();
						try {
							listener.a(curSplitIndex);
							dataInit = false;
						} catch( RejectedExecutionException e ){
							// A rejected split callback ends the run, leaving dataInit true.
							break mAPPLY;
						}
					}
				}
			}

		} finally {
			// Close errors are swallowed so they cannot replace an exception from the loop.
			try {
				oldfile.close();
				newfile.close();
			} catch (Exception e) {

			}
		}
    }

}
