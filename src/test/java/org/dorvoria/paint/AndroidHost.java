package org.dorvoria.paint;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Xml;
import android.widget.TabHost;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The host: where Robolectric differs from an Android device in what the app relies on, these
 * shadows make it behave as the device does. robolectric.properties applies them to every run.
 */
public final class AndroidHost {

    /**
     * Robolectric's bitmaps hold B, G, R, A bytes where Android's hold R, G, B, A; this swaps red
     * and blue where pixels cross a buffer, so the code meets Android's memory order.
     */
    @Implements(value = Bitmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class RgbaBitmap extends ShadowNativeBitmap {
        private static Boolean hostIsBgra;
        @RealObject private Bitmap bitmap;

        @ForType(Bitmap.class)
        interface Original {
            @Direct void copyPixelsToBuffer(Buffer dst);

            @Direct void copyPixelsFromBuffer(Buffer src);
        }

        @Implementation
        protected void copyPixelsToBuffer(Buffer dst) {
            int start = dst.position();
            reflector(Original.class, bitmap).copyPixelsToBuffer(dst);
            swapRedBlue(dst, start);
        }

        @Implementation
        protected void copyPixelsFromBuffer(Buffer src) {
            int start = src.position();
            swapRedBlue(src, start);
            reflector(Original.class, bitmap).copyPixelsFromBuffer(src);
            swapRedBlue(src, start);
        }

        private void swapRedBlue(Buffer buffer, int start) {
            if (hostIsBgra == null) {
                hostIsBgra = false;
                Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                probe.eraseColor(Color.RED);
                ByteBuffer pixel = ByteBuffer.allocate(4);
                reflector(Original.class, probe).copyPixelsToBuffer(pixel);
                hostIsBgra = pixel.get(2) != 0;
            }
            boolean ints = buffer instanceof IntBuffer;
            int end = start + bitmap.getByteCount() / (ints ? 4 : 1);
            for (int i = start; hostIsBgra && i < end; i += ints ? 1 : 4) {
                if (ints) {
                    IntBuffer b = (IntBuffer) buffer;
                    int v = b.get(i), m = b.order() == ByteOrder.BIG_ENDIAN ? 0xFF00 : 0xFF;
                    b.put(i, v & ~(m | m << 16) | (v & m) << 16 | (v >>> 16) & m);
                } else {
                    ByteBuffer b = (ByteBuffer) buffer;
                    byte red = b.get(i + 2);
                    b.put(i + 2, b.get(i)).put(i, red);
                }
            }
        }
    }

    /** Robolectric has no Expat for android.util.Xml.parse; the JDK's SAX parser stands in. */
    @Implements(Xml.class)
    public static class JdkXml {
        @Implementation
        protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
                throws Exception {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            InputSource source = new InputSource(in);
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        }
    }

    /**
     * Robolectric's own TabHost shadows give no tab widget when the TabHost's context is not an
     * Activity (here a Dialog); these let the real TabHost and TabSpec code run.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** See RealTabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Robolectric's wallpaper shadow names an SDK 36 class and fails to load on SDK 35; this one
     * keeps the bitmap that is set.
     */
    @Implements(WallpaperManager.class)
    public static class RecordedWallpaper {
        static Bitmap bitmap;

        @Implementation
        protected int setBitmap(Bitmap image, Rect crop, boolean backup, int which) {
            bitmap = image.copy(image.getConfig(), false);
            return 1;
        }
    }
}
