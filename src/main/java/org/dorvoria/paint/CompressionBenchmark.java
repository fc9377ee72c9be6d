/*
 * Measures how well a layer's pixels compress. It reads layer 0 through the workspace's byte
 * buffer and regroups the bytes into four planes, one per byte position of each 4-byte pixel. It
 * writes the regrouped bytes back into the buffer, passes that buffer and the primary buffer to
 * the native xor routine, and then logs compressed sizes through a Profiler. Sizes are reported
 * for four Deflater level and strategy pairs and for gzip. Every size is in whole thousands of
 * bytes, truncated by integer division.
 */
package org.dorvoria.paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.Profiler;

final class CompressionBenchmark {
    /**
     * Compresses the whole array into memory and returns the gzip output size divided by 1000, so
     * 2500 bytes are reported as 2.
     */
    private static int gzipSize(byte[] testBytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(testBytes.length);
        try {
            GZIPOutputStream gzos = new GZIPOutputStream(baos);
            gzos.write(testBytes);
            gzos.close();
        } catch (IOException e) {
            // An IOException is wrapped unchecked.
            throw new RuntimeException(e);
        }
        return baos.size() / 1000;
    }

    private static int deflateSize(byte[] testBytes, int level, int strategy) {
        Deflater deflater = new Deflater();
        deflater.setLevel(level);
        deflater.setStrategy(strategy);
        deflater.setInput(testBytes);
        deflater.finish();
        // Deflates into the same buffer until the deflater finishes or the buffer is full, so the
        // reported size never exceeds the input length.
        byte[] deflated = new byte[testBytes.length];
        int size = 0;
        // The loop stops at whichever comes first: the deflater finishing, or every byte of the
        // output array being filled.
        while (!deflater.finished() && size < deflated.length) {
            size += deflater.deflate(deflated, size, deflated.length - size);
        }
        // end releases the deflater's native memory, because the deflater is not reused.
        deflater.end();
        return size / 1000;
    }

    public static void runCompressionTests(Workspace document) {
        Profiler profiler = new Profiler();
        ByteBuffer secondaryBuffer = document.getByteBuffer();

        // Setting position 0 and limit to capacity makes the full buffer available before the
        // pixels are read into it.
        secondaryBuffer.position(0);
        secondaryBuffer.limit(secondaryBuffer.capacity());
        document.readPixels(document.getLayer(0).getBitmap(), 3);

        // Rewinding lets get copy all capacity bytes from the start of the buffer.
        secondaryBuffer.position(0);
        byte[] testBytes = new byte[secondaryBuffer.capacity()];
        secondaryBuffer.get(testBytes);

        // Order data in component streams.
        byte[] testBytes2 = new byte[testBytes.length];
        // For an 8-byte input b0..b7 the output is b0,b4,b1,b5,b2,b6,b3,b7. If the length is not a
        // multiple of 4, the last length mod 4 output bytes stay zero.
        for (int i = 0; i < testBytes2.length / 4; i++) {
            testBytes2[(testBytes2.length / 4) * 0 + i] = testBytes[i * 4 + 0];
            testBytes2[(testBytes2.length / 4) * 1 + i] = testBytes[i * 4 + 1];
            testBytes2[(testBytes2.length / 4) * 2 + i] = testBytes[i * 4 + 2];
            testBytes2[(testBytes2.length / 4) * 3 + i] = testBytes[i * 4 + 3];
        }

        // The regrouped bytes replace the buffer's contents, and the rewind leaves the int view
        // below starting at the first pixel.
        secondaryBuffer.position(0);
        secondaryBuffer.put(testBytes2);
        secondaryBuffer.position(0);

        // All compression measurements below use the regrouped bytes, not the raw pixels.
        testBytes = testBytes2;

        profiler.logSubtask("Test run with " + testBytes.length + " length byte array.");

        Native xor = new Native();
        xor.xorBuffers(secondaryBuffer.asIntBuffer(), document.primaryBuffer);
        profiler.logSubtask("rle " + 1);

        profiler.logSubtask("Deflater.BEST_SPEED, Deflater.FILTERED " +
                deflateSize(testBytes, Deflater.BEST_SPEED, Deflater.FILTERED));
        profiler.logSubtask("Deflater.BEST_SPEED, Deflater.HUFFMAN_ONLY " +
                deflateSize(testBytes, Deflater.BEST_SPEED, Deflater.HUFFMAN_ONLY));
        profiler.logSubtask("Deflater.BEST_COMPRESSION, Deflater.FILTERED " +
                deflateSize(testBytes, Deflater.BEST_COMPRESSION, Deflater.FILTERED));
        profiler.logSubtask("Deflater.BEST_COMPRESSION, Deflater.HUFFMAN_ONLY " +
                deflateSize(testBytes, Deflater.BEST_COMPRESSION, Deflater.HUFFMAN_ONLY));

        profiler.logSubtask("gzip " + gzipSize(testBytes));
    }

}
