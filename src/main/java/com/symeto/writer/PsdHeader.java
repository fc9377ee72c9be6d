/*
 * Holds the signature, six reserved bytes and the width and height for the file header; writeTo
 * writes the other header values as literals.
 */
package com.symeto.writer;

final class PsdHeader {

    final byte[] signature = "8BPS".getBytes();
    private short version = 1;
    final byte[] reserved = new byte[6];
    private short channelCount = 4;
    final int height;
    final int width;
    private short bitDepth = 8;
    private short colorMode = 3;

    PsdHeader(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
