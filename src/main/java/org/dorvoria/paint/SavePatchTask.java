/*
 * Writes a pixel patch to a file while holding the pixels buffer's monitor, so other code that
 * synchronizes on that buffer waits until the write ends. The file is a header followed by the
 * whole data buffer, written raw through the file channel and then synced to disk. Any failure is
 * rethrown as a RuntimeException.
 */
package org.dorvoria.paint;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.DeflaterOutputStream;

import org.dorvoria.paint.util.Profiler;

final class SavePatchTask implements Runnable {
	private final ByteBuffer data;
	private final ByteBuffer pixels;
	private final int width;
	private final int height;
	private final String path;
	private final int left;
	private final int top;

	SavePatchTask(ByteBuffer lock, String path, int width, int height, int left, int top, ByteBuffer buffer) {
		// The buffer passed as lock is only the monitor taken in run; the bytes written come from
		// buffer.
		this.pixels = lock;
		this.path = path;
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
		this.data = buffer;
	}
	
	@Override
	public final void run() {
		synchronized (pixels) {
			Profiler profiler = new Profiler();
			profiler.logSubtask("Saving patch thread started: " + path);
			
			try {
				FileOutputStream f = new FileOutputStream(new File(path));
				DataOutputStream s = new DataOutputStream(f);
				DeflaterOutputStream out = new DeflaterOutputStream(f);
				
				try {
					FileChannel c = f.getChannel();
					// The header is five big-endian ints: width, height, left, top, then 0,
					// for 20 bytes.
					s.writeInt(width);
					s.writeInt(height);
					s.writeInt(left);
					s.writeInt(top);
					s.writeInt(0);
					((Buffer) data).position(0);
					((Buffer) data).limit(data.capacity());
					// Position was reset to 0 and limit to capacity just above, so this writes
					// every byte of the buffer, however it was read before.
					c.write(data);
					// Forces the written bytes to the storage device before the streams are
					// closed.
					f.getFD().sync();
				} finally {
					out.close();
					f.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException("Error saving");
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Error saving checkpoint");
			}
			profiler.logSubtask("data written");
			profiler.logTotal("Saving patch thread done");
		}

	}

}
