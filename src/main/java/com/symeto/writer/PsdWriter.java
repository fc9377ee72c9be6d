/*
 * Writes a layered image file with a 4-channel, 8-bit header. Layers are queued with addLayer.
 * writeTo first sums the layer section size, then writes the header, an empty color mode section,
 * a resolution resource, the layer records, each layer's channel data and, last, the composite
 * bitmap passed to the constructor. One WriteContext, holding an int pixel array, an IntBuffer
 * over it and a byte array of the same length, is reused for every bitmap. Each layer bitmap must
 * therefore have the composite's pixel count for the buffer copy and the ChannelInfo lengths to
 * agree.
 */
package com.symeto.writer;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.util.Iterator;

public final class PsdWriter {

    private final PsdHeader header;
    private final Cursor offset;
    private final ResolutionBlock resolution;
    private final LengthInfo lengths;
    private final LayerList layers;
    private final Bitmap bitmap;

    public PsdWriter(int width, int height, Bitmap pixels) {
        header = new PsdHeader(width, height);
        offset = new Cursor();
        resolution = new ResolutionBlock();
        lengths = new LengthInfo();
        layers = new LayerList();
        bitmap = pixels;
    }

    public final void addLayer(String name, Bitmap pixels, byte opacity, Point offset) {
        layers.items.add(new Layer(name, pixels, offset, opacity));
    }

    /**
     * Copies the bitmap into the shared buffer, divides each color byte by the pixel's alpha, then
     * writes channels. Layers get a zero short before each channel, in shift order 24, 0, 8, 16,
     * matching ChannelInfo ids -1, 0, 1, 2; the composite gets one zero short, then shifts 0, 8,
     * 16, 24.
     */
    static void writeChannels(Bitmap pixels, WriteContext context, boolean isLayer) throws IOException {
        DataOutputStream output = context.out;
        // Rewound because the copy of the previous bitmap left the position at the end.
        context.pixelBuffer.rewind();
        pixels.copyPixelsToBuffer(context.pixelBuffer);
        int[] data = context.pixels;

        for (int i = 0; i < data.length; i++) {
            int alpha = (data[i] >> 24) & 255;

            // Fully transparent pixels become 0, which also avoids dividing by a zero alpha.
            if (alpha == 0) {
                data[i] = 0;
            } else {
                int b = (data[i] >> 0) & 255;
                int g = (data[i] >> 8) & 255;
                int r = (data[i] >> 16) & 255;

                // Example: alpha 128 and a stored byte of 64 give 64 * 255 / 128 = 127.
                data[i] = alpha << 24 | (b * 255 / alpha) << 0 | (g * 255 / alpha) << 8 | (r * 255 / alpha) << 16;
            }
        }

        if (!isLayer) {
            output.writeShort(0);
        }

        if (isLayer) {
            output.writeShort(0);
        }

        if (isLayer) {
            writeChannel(context, 24);
        }

        if (isLayer) {
            output.writeShort(0);
        }

        writeChannel(context, 0);

        if (isLayer) {
            output.writeShort(0);
        }

        writeChannel(context, 8);

        if (isLayer) {
            output.writeShort(0);
        }

        writeChannel(context, 16);

        if (!isLayer) {
            writeChannel(context, 24);
        }
    }

    /**
     * Takes the byte at the given shift from every pixel into the shared byte array and writes it
     * in one call, so the count written is always the pixel array length.
     */
    private static void writeChannel(WriteContext context, int shift) throws IOException {
        DataOutputStream output = context.out;
        int data[] = context.pixels;
        byte bytes[] = context.channelBytes;

        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) ((data[i] >> shift) & 255);
        }

        output.write(bytes);
    }

    /**
     * Writes the whole file and closes output. An IOException while writing reaches the caller.
     */
    public final void writeTo(OutputStream output) throws IOException {
        {
            // Starts at 2 for the layer count short. Each layer adds 18 (four bound ints and the
            // channel count short), 6 per channel plus its data length, 8 for blend signature and
            // key, 4 for opacity, clipping, flags and filler, 4 for the extra-data length field,
            // and recordSize. One 2x2 layer named "ab" gives 18 + 4 * 12 + 8 + 4 + 4 + 32 = 114,
            // so 116 in all.
            int sectionLength = 2;
            for (Iterator iter = layers.items.iterator(); iter.hasNext(); ) {
                Layer layer = (Layer) iter.next();
                int layerLength = 18;
                for (ChannelInfo channelInfo : layer.channelInfos) {
                    layerLength += 6;
                    layerLength += channelInfo.dataLength;
                }
                layerLength += layer.blendSignature.length + layer.blendKey.length;
                layerLength += 4;
                layerLength += 4;
                layerLength += layer.recordSize;
                sectionLength += layerLength;
            }

            lengths.layerInfoLength = sectionLength;
            // Odd lengths are rounded up to even: 117 becomes 118.
            if ((lengths.layerInfoLength & 1) == 1) {
                lengths.layerInfoLength += 1;
            }

            // The 8 covers the layer-info length int and the global mask length int written after
            // the layer data.
            lengths.sectionLength = 8 + lengths.layerInfoLength;
        }
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(output));
        // The scratch arrays are sized from the composite bitmap.
        int pixels[] = new int[bitmap.getWidth() * bitmap.getHeight()];
        WriteContext context = new WriteContext(this);
        context.out = dos;
        context.pixels = pixels;
        context.pixelBuffer = IntBuffer.wrap(pixels);
        context.channelBytes = new byte[pixels.length];
        // The finally closes the stream, and with it the caller's output, whether or not writing
        // failed; an error from close is only printed.
        try {
            { ///// Header ///////////////////////////////////
                dos.write(header.signature);
                dos.writeShort(1);
                dos.write(header.reserved);
                dos.writeShort(4);
                dos.writeInt(header.height);
                dos.writeInt(header.width);
                dos.writeShort(8);
                dos.writeShort(3);
                dos.flush();
            }

            ///// Section - 1 (Color mode data) ////////////
            dos.writeInt(0);

            ///// Section - 2 (Resolution block) ///////////
            {
                // size 28 counts the signature, id, empty name and length field (12 bytes) plus
                // the 16 data bytes written next.
                dos.writeInt(resolution.size);
                dos.write(resolution.signature);
                dos.writeShort(1005);
                dos.writeShort(0);
                dos.writeInt(16);
                dos.writeShort(72);
                dos.writeInt(1);
                dos.writeShort(1);
                dos.writeShort(72);
                dos.writeInt(1);
                dos.writeShort(1);
            }

            ///// Section - 3 (Layer/Mask info) //////////////////
            {
                dos.writeInt(lengths.sectionLength);
                dos.writeInt(lengths.layerInfoLength);
            }

            { ///// Layers ///////////////////////////////////

                // write layer record
                this.layers.writeLayerRecords(dos);
                dos.flush();

                // write layer pixels data
                this.layers.writeLayerData(context);
                dos.flush();
            }

            ///// Section - 4 (Image data section) ///////////
            writeChannels(bitmap, context, false);
            dos.flush();
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
