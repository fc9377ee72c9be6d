/*
 * Keeps the added layers in order and writes them in two passes: every layer record first, then
 * every layer's channel data in the same order, so each data block lines up with its record. The
 * record layout must match the sizes summed in PsdWriter.writeTo.
 */
package com.symeto.writer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class LayerList {

    final List items = new ArrayList();

    final void writeLayerData(WriteContext context) throws IOException {
        for (Object item : items) {
            Layer layer = (Layer) item;
            layer.writePixels(context);
        }

        // null mask data
        context.out.writeInt(0);
    }

    final void writeLayerRecords(DataOutputStream output) throws IOException {
        // The count is written negated, so three layers give -3.
        output.writeShort((short) -items.size());

        for (Object item : items) {
            Layer layer = (Layer) item;
            output.writeInt(layer.top);
            output.writeInt(layer.left);
            output.writeInt(layer.bottom);
            output.writeInt(layer.right);
            // The channel count is always 4, matching the four entries in channelInfos.
            output.writeShort(4);

            for (ChannelInfo channelInfo : layer.channelInfos) {
                output.writeShort(channelInfo.channelId);
                output.writeInt(channelInfo.dataLength);
            }

            output.write(layer.blendSignature);
            output.write(layer.blendKey);
            output.write(layer.opacity);
            output.write(0);
            output.write(layer.flags);
            output.write(0);
            output.writeInt(layer.recordSize);
            // Two zero ints for empty mask and blend-range data, which are the 8 that recordSize
            // starts with.
            output.writeInt(0);
            output.writeInt(0);
            output.write(layer.paddedName);
            output.write(layer.tagSignature);
            output.write(layer.unicodeKeyTag);
            output.writeInt(layer.unicodeNameLength);
            // The count is UTF-16 units, written next without a byte-order mark: "ab" gives 2 units
            // and 4 bytes.
            output.writeInt(layer.name.length());
            output.write(layer.name.getBytes("UTF-16BE"));
        }
    }
}
