/*
 * Holds one layer's bounds, channel table, blend fields and name, along with the byte sizes that
 * LayerList writes and PsdWriter sums. The constructor derives everything from the bitmap, offset
 * and name, and writePixels later streams the bitmap's channels through the shared WriteContext.
 */
package com.symeto.writer;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

final class Layer {

    final String name;
    final int top;
    final int left;
    final int bottom;
    final int right;
    private short channelCount = 4;
    final ChannelInfo[] channelInfos = new ChannelInfo[4];
    final byte[] blendSignature = "8BIM".getBytes();
    final byte[] blendKey = "norm".getBytes();
    byte opacity;
    private byte clipping = 0;
    byte flags = 0;
    private byte reserved = 0;
    /**
     * Starts at 8 for the mask and blend-range length ints; the constructor adds the padded name
     * and the luni tag.
     */
    int recordSize = 8;
    private int maskLength = 0;
    private int blendRangesLength = 0;
    final byte[] paddedName;

    final byte[] tagSignature = "8BIM".getBytes();
    final byte[] unicodeKeyTag = "luni".getBytes();
    int unicodeNameLength;
    private Bitmap bitmap;

    Layer(String name, Bitmap pixels, Point offset, byte opacity) {
        int height = pixels.getHeight();
        int width = pixels.getWidth();
        int pixelCount = width * height;

        // Four channels with id -1 first, then 0, 1 and 2, each sized for one byte per pixel plus
        // a 2-byte header.
        channelInfos[0] = new ChannelInfo((short) -1, pixelCount);
        channelInfos[1] = new ChannelInfo((short) 0, pixelCount);
        channelInfos[2] = new ChannelInfo((short) 1, pixelCount);
        channelInfos[3] = new ChannelInfo((short) 2, pixelCount);

        top = offset.y;
        left = offset.x;
        // bottom and right lie past the last pixel. Offset (10, 20) with a 30x40 bitmap gives top
        // 20, left 10, bottom 60 and right 40.
        bottom = offset.y + height;
        right = offset.x + width;
        this.name = name;

        byte[] nameBytes = name.getBytes();
        try {
            // The extra 4 is the unit-count int that LayerList writes before the characters.
            // UTF-16BE is a standard Java charset, so the catch does not run on a standard
            // platform.
            unicodeNameLength = 4 + this.name.getBytes("UTF-16BE").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] temporaryBuffer = new byte[nameBytes.length + 1];
        // Only the low 8 bits of the byte count are stored, and the name bytes use the default
        // charset.
        temporaryBuffer[0] = (byte) (nameBytes.length & 0xff);
        System.arraycopy(nameBytes, 0, temporaryBuffer, 1, nameBytes.length);
        // The length byte plus the name is padded with zeros to a multiple of 4: "ab" takes 3
        // bytes and becomes 4, while "abc" takes 4 and stays.
        if (temporaryBuffer.length % 4 != 0) {
            byte nameBytes_roundToN4[] = new byte[temporaryBuffer.length + 4 - temporaryBuffer.length % 4];
            System.arraycopy(temporaryBuffer, 0, nameBytes_roundToN4, 0, temporaryBuffer.length);
            paddedName = nameBytes_roundToN4;
        } else {
            paddedName = temporaryBuffer;
        }
        recordSize += paddedName.length;

        // Adds the luni tag: signature 4, key 4, the length field 4 and unicodeNameLength. The name
        // is big-endian UTF-16 with no byte-order mark, so "ab" gives 4 + 4 = 8, and
        // recordSize = 8 + 4 + 4 + 4 + 4 + 8 = 32.
        recordSize += unicodeKeyTag.length + tagSignature.length + unicodeNameLength + 4;
        bitmap = pixels;
        this.opacity = opacity;
    }

    final void writePixels(WriteContext context) throws IOException {
        PsdWriter.writeChannels(bitmap, context, true);
    }

}
