/*
 * Holds the resolution resource that PsdWriter writes: its signature and a size counting the
 * 12-byte resource heading plus 16 data bytes, 28 in all.
 */
package com.symeto.writer;

final class ResolutionBlock {

    int size = 0;
    final byte signature[] = "8BIM".getBytes();
    private short resourceId = 1005;        // Resolution Info
    private short padding = 0;
    private int dataLength = 16;            // bytes in this tag's data
    private short hResolution = 72;
    private int hResolutionUnit = 1;
    private short widthUnit = 1;
    private short vResolution = 72;
    private int vResolutionUnit = 1;
    private short heightUnit = 1;

    ResolutionBlock() {
        size = signature.length + 2 + 2 + 4 + 8 + 8;
    }

}
