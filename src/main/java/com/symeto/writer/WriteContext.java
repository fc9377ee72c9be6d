/*
 * Carries the output stream and the pixel, byte and IntBuffer scratch arrays that PsdWriter reuses
 * for every bitmap it writes.
 */
package com.symeto.writer;

import java.io.DataOutputStream;
import java.nio.IntBuffer;

final class WriteContext {

    DataOutputStream out;
    int[] pixels;
    byte[] channelBytes;
    IntBuffer pixelBuffer;
    private PsdWriter owner;

    WriteContext(PsdWriter writer) {
        owner = writer;
    }
}
