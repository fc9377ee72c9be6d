/*
 * Pairs a channel id with its length: two header bytes plus the pixel bytes.
 */
package com.symeto.writer;

final class ChannelInfo {

    final short channelId;
    final int dataLength;

    ChannelInfo(short id, int length) {
        channelId = id;
        dataLength = 2 + length;
    }

}
