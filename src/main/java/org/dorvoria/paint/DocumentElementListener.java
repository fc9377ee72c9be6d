/*
 * Handles the root element while a document XML is parsed. It reads width, height and background
 * colour from the attributes and resets the workspace to that size in ARGB_8888, before any child
 * layer element is read.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.sax.StartElementListener;
import android.util.Log;

import org.dorvoria.paint.layers.Workspace;
import org.xml.sax.Attributes;

final class DocumentElementListener implements StartElementListener {
    private final Workspace document;

    DocumentElementListener(final Workspace document) {
        this.document = document;
    }

    @Override
    public final void start(Attributes attributes) {
        int width = Integer.parseInt(attributes.getValue("width"));
        int height = Integer.parseInt(attributes.getValue("height"));
        // The colour is a decimal int, as written by String.valueOf. A missing attribute makes
        // parseInt throw NumberFormatException.
        int bg = Integer.parseInt(attributes.getValue("background_color"));
        Bitmap.Config format = Bitmap.Config.ARGB_8888;
        Log.d("loadXML", "New document: "+width+" x "+height);
        document.reset(width, height, format, bg);
    }
}
