/*
 * Saves and loads documents as archive directories holding document.xml, one PNG per layer and a
 * thumbnail. archiveDocument builds everything in a uniquely named temporary directory, in the
 * order layer images, thumbnail, XML, and only then renames that directory into the archive
 * directory. loadDocument parses the XML with listeners that reset the workspace and then append
 * layers. restoreLayerPixels reads a raw region file into a layer, using the composite bitmap and
 * the document's byte buffer as staging. listArchives returns the archive directories newest
 * first.
 */
package org.dorvoria.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.PaintUtils;
import org.dorvoria.paint.util.Profiler;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public final class DocumentIo {

    /**
     * Lists archived documents.
     *
     * @return array of directories containing the archived documents
     */
    public static File[] listArchives() throws IOException {
        // listFiles returns null when the directory is missing or unreadable; that case is
        // reported as IOException.
        File[] dirs = new File(StoragePaths.getArchiveDir()).listFiles(new DirectoryFilter());
        if (dirs == null) throw new IOException();
        Arrays.sort(dirs, fileComparator);
        return dirs;
    }

    /**
     * Saves the layers, a thumbnail and the XML description of the document
     * into a new directory inside the archive directory.
     *
     * @param document the document to save
     * @return the new archive directory
     * @throws IOException
     */
    public static File archiveDocument(Workspace document) throws IOException {
        // Create temporary directory to store the image and XML files
        final String tmpDirName = StoragePaths.uniqueFileName(
                StoragePaths.getTmpDir()+File.separator+"document_", "", "");
        final File tmpDir = new File(tmpDirName);
        // A failed mkdir stops the save before any file is written.
        if (!tmpDir.mkdir()) throw new IOException("Could not create temporary directory");

        // Generate XML and backing image file names
        final File xmlFile = new File(tmpDirName, "document.xml");
        // Keys are layer ids and values are full paths. Every name ends in .png, so
        // saveLayerImages always takes its PNG branch on this path.
        final HashMap<Integer, String> layerFileNames = mapLayerFiles(document, tmpDirName);

        // Write layer images
        Profiler profiler = new Profiler();
        saveLayerImages(document, layerFileNames);
        profiler.logSubtask("layers saved");

        // Generate thumbnail
        String thumbnailFileName = thumbnailPath(tmpDirName);
        document.flatten();
        int docW = document.getWidth();
        int docH = document.getHeight();
        int thumbSize = thumbnailSize(document.getContext());
        int thumbW, thumbH;
        // The longer side gets thumbSize and the other side keeps the aspect ratio. For example, a
        // 1200x800 document with thumbSize 180 gives a 180x120 thumbnail; a square document takes
        // the else branch.
        if (docW > docH) {
            thumbW = thumbSize;
            thumbH = (int) (((float) thumbSize / (float) docW) * docH);
        } else {
            thumbH = thumbSize;
            thumbW = (int) (((float) thumbSize / (float) docH) * docW);
        }
        // A very thin document could round its short side down to 0, which createScaledBitmap
        // rejects, so both sides are clamped to 1.
        thumbW = Math.max(thumbW, 1);
        thumbH = Math.max(thumbH, 1);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(document.getCompositeBitmap(), thumbW, thumbH, true);
        PaintUtils.saveBitmap(document.getContext(), scaledBitmap, thumbnailFileName, false);
        scaledBitmap.recycle();
        profiler.logSubtask("thumbnail");

        // Write output XML
        writeDocumentXml(document, xmlFile, layerFileNames);
        profiler.logSubtask("xml saved");

        // Move the output directory into the archive directory
        final String destName = StoragePaths.uniqueFileName(
                StoragePaths.getArchiveDir()+File.separator+"document_", "", "");
        final File destDir = new File(destName);
        // renameTo reports failure by returning false rather than by throwing, so the result is
        // checked here.
        if (!tmpDir.renameTo(destDir)) {
            throw new IOException("Could not move temporary directory to archive");
        }
        return destDir;
    }

    /**
     * Thumbnail location inside an archive or temporary directory, e.g. dir/thumbnail.png.
     */
    public static String thumbnailPath(final String parentDir) {
        return parentDir+File.separator+"thumbnail.png";
    }

    /**
     * Names follow the stack position i rather than the id, so ids with gaps still give
     * layer_0.png, layer_1.png and so on.
     */
    private static HashMap<Integer, String> mapLayerFiles(Workspace document, final String parentDir) {
        HashMap<Integer, String> layerFileNames = new HashMap<Integer, String>();
        for (int i = 0; i < document.getLayerCount(); ++i) {
            int layerId = document.getLayer(i).getId();
            String fileName = parentDir+File.separator+"layer_"+i+".png";
            layerFileNames.put(layerId, fileName);
        }
        return layerFileNames;
    }

    private static void writeDocumentXml(Workspace document, File file,
            HashMap<Integer, String> layerFileNames) throws IOException {
        // A document without layers is refused before the XML file is created.
        if (document.getLayerCount() == 0) {
            throw new RuntimeException("There are no layers to save.");
        }

        // Write out XML metadata
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.setOutput(outStream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "document");
            serializer.attribute("", "width", String.valueOf(document.getWidth()));
            serializer.attribute("", "height", String.valueOf(document.getHeight()));
            serializer.attribute("", "pixel_format", document.getPixelConfig().name());
            serializer.attribute("", "background_color", String.valueOf(document.getBackgroundColor()));
            for (int i = 0; i < document.getLayerCount(); ++i) {
                final Layer layer = document.getLayer(i);
                final int layerId = layer.getId();
                serializer.startTag("", "layer");
                serializer.attribute("", "id", String.valueOf(layer.getId()));
                // Only the bare file name is stored because the temporary directory is renamed
                // afterwards. LayerElementListener joins the name back onto the directory it loads
                // from.
                serializer.attribute("", "src", new File(layerFileNames.get(layerId)).getName());
                serializer.attribute("", "visible", String.valueOf(layer.isVisible()));
                serializer.attribute("", "opacity", String.valueOf(layer.getOpacity()));
                serializer.attribute("", "blend_mode", layer.getBlendMode().name());
                serializer.endTag("", "layer");
            }
            serializer.endTag("", "document");
            serializer.endDocument();
            // flush moves the serializer's buffered text into the stream, and sync forces the file
            // to disk before the directory is renamed.
            serializer.flush();
            outStream.flush();
            outStream.getFD().sync();
        } finally {
            outStream.close();
        }
    }

    public static void loadDocument(Workspace document, String dir)
            throws IOException, SAXException {
        final String fileName = dir + File.separator + "document.xml";
        Log.d("loadXML", "Loading " + fileName);
        // The root listener resets the document first. Each layer element then appends one layer
        // in file order, so the stack order matches the saved order.
        RootElement root = new RootElement("document");

        root.setStartElementListener(new DocumentElementListener(document));
        root.getChild("layer").setStartElementListener(new LayerElementListener(dir, document));

        FileInputStream stream = new FileInputStream(fileName);
        try {
            // Malformed XML surfaces as SAXException; the stream is closed either way.
            Xml.parse(stream, Xml.Encoding.UTF_8, root.getContentHandler());
        } finally {
            stream.close();
        }
        Log.d("loadXML", "Loading successful");
    }

    private static void saveLayerImages(Workspace document,
            HashMap<Integer, String> layerFileNames) throws IOException {
        for (int i = 0; i < document.getLayerCount(); ++i) {
            final int layerId = document.getLayer(i).getId();
            final String fileName = layerFileNames.get(layerId);

            // Save the image
            Profiler profiler = new Profiler();
            final Bitmap layer = document.findLayer(layerId).getBitmap();
            // The extension picks the format: PNG goes through the native encoder and raw goes
            // through RestoreStateCommand.saveRegion. Any other name throws.
            if (fileName.endsWith(".png")) {
                Log.w("", "Saving PNG: " + fileName);
                // Copies the layer's pixels into the document buffer that savePng then encodes.
                document.readPixels(layer, 0);
                new Native().savePng(document.primaryBuffer,
                        layer.getWidth(), layer.getHeight(),
                        fileName);
            } else if (fileName.endsWith(".raw")) {
                Log.w("", "Saving RAW: " + fileName);
                RestoreStateCommand.saveRegion(document, layer, fileName);
            } else {
                throw new RuntimeException(
                        "Attempting to save image using unknown file format: " + fileName);
            }
            profiler.logSubtask("SaveStateCommand: Done save");
        }
    }

    /**
     * A raw file starts with five big-endian ints (width, height, left, top, flags), followed by
     * height rows of width*bpp pixel bytes each.
     */
    public static void restoreLayerPixels(Workspace document, int layerId, String fileName) {
        final Bitmap layerBitmap = document.findLayer(layerId).getBitmap();

        // An empty file name means the layer is blank
        if (fileName.equals("")) {
            Log.d("", "Clearing layer " + layerId);
            layerBitmap.eraseColor(Color.TRANSPARENT);
            return;
        }
        // The channel shares the file position with the RandomAccessFile, so the channel reads
        // start right after the 20-byte header.
        try (RandomAccessFile file = new RandomAccessFile(fileName, "r")) {
            ByteBuffer buffer = document.getByteBuffer();
            FileChannel channel = file.getChannel();
            buffer.rewind();

            Profiler profiler = new Profiler();
            final int width = file.readInt();
            final int height = file.readInt();
            final int left = file.readInt();
            final int top = file.readInt();
            file.readInt(); // flags, unused
            Bitmap.Config config = document.getPixelConfig();
            Log.d("", "width " + width + " height " + height + " left " + left + " top " + top);

            final Bitmap compositeTemp = document.getCompositeBitmap();
            final int tmpBmpWidth = compositeTemp.getWidth();
            // The composite bitmap is the staging area, so the stored region may be no larger than
            // it.
            if (width < 0 || height < 0 || width > tmpBmpWidth
                    || height > compositeTemp.getHeight()) {
                throw new IOException("Stored region does not fit the document: "
                        + width + " x " + height);
            }
            profiler.logSubtask("setup");
            // read each stored row into the buffer, using the row stride of compositeTemp
            int bpp = PaintUtils.bytesPerPixel(config);
            int startPos = 0;
            for (int y = 0; y < height; y++) {
                buffer.limit(startPos + width*bpp);
                buffer.position(startPos);
                channel.read(buffer);
                startPos += tmpBmpWidth * bpp;
            }
            buffer.position(0);
            // Position and limit are reset so that copyPixelsFromBuffer reads the whole buffer
            // from byte 0.
            buffer.limit(buffer.capacity());
            profiler.logSubtask("read from file");

            // copy from temp buffer to temp bitmap
            compositeTemp.copyPixelsFromBuffer(buffer);
            profiler.logSubtask("copy to temp bitmap");

            // draw temp to layer
            Rect srcRect = new Rect(0, 0, width, height);
            Rect dstRect = new Rect(left, top, left+width, top+height);
            new Canvas(layerBitmap).drawBitmap(compositeTemp, srcRect, dstRect, CanvasCommand.srcPaint);
            buffer.rewind();
            profiler.logSubtask("draw to layer");

            Log.w("", "SaveStateCommand: Success");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error restoring checkpoint");
        }
    }

    private static Comparator fileComparator = new FileModifiedComparator();

    /**
     * A quarter of the smaller screen side; for example, a 1080x1920 display gives 270.
     * archiveDocument uses it as the longer side of the thumbnail.
     */
    public static int thumbnailSize(Context context) {
        return Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels) / 4;
    }

}
