package org.dorvoria.paint.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.util.Random;

import org.dorvoria.core.LicenseCheck;
import org.dorvoria.fresco.pro.R;

/**
 * Provide miscellaneous static utility functions.
 * 
 */
public final class PaintUtils {
  
  /**
   * Maps Config ordinals to fixed codes. Built on first use by getConfigIndexMap and then reused.
   */
  private static int [] configIndexCache = null;
  
  private static Random random = new Random(); 
  
  /** 
   * Cached display density. Must set with a call to {@link #initDensity} before
   * use.
   */
  private static float density; 
  
  /**
   * Returns 0 until initDensity has run, since density defaults to 0. With density 2.0, 24 becomes
   * 48.
   */
  public static float scaleByDensity(float x)
  {
    return x * density;
  }

  /**
   * @param value		Input value.
   * @param min			Minimum output, must be less than max.
   * @param max			Maximum output, must be greater than min.
   * @return			input clamped to the range [min, max].
   */
  public static float clampFloat(float value, float min, float max)
  {
    // If min exceeds max, the outer max wins and min is returned.
    return Math.max(min, Math.min(max, value));
  }

  /**
   * Reads the density on every call, so it works before initDensity. Example: 48 dp at density 1.5
   * gives 72 px.
   */
  public static float dpToPixels(Context context, float dp)
  {
    final float scale = context.getResources().getDisplayMetrics().density;
    return dp * scale;
  }
  
  public static int getDesiredThreadCount()
  {
    return LicenseCheck.isPro() ? 4 : 2;
  }

  public static int clampInt(int value, int min, int max)
  {
    return Math.max(min, Math.min(max, value));
  }

  /**
   * Ask the given Bitmap.Config for the number of bytes required to store a pixel. 
   * Does not support non-packed formats or ALPHA_8.
   * 
   * @param format		BitmapConfig Enum value.
   * @return			Number of bytes per pixel, 2 or 4, depending on format.
   */
  public static int bytesPerPixel(Config format)
  {
    // Switching on the fixed codes rather than on ordinals keeps the cases independent of enum
    // order. ALPHA_8 (code 1) and unmapped configs (code 0) fall through to the exception.
    switch (getConfigIndexMap()[format.ordinal()])
    {
    case 2: // argb 4444
    case 4: // rgb 565
      return 2;
    
    case 3: // argb 8888
      return 4;
    
    default:
      throw new RuntimeException("Pixel format not supported.");
    }
  }

  public static void setupAdBanner(Activity activity)
  {
    // Only lite builds get a banner; other builds leave the layout untouched.
    if (LicenseCheck.isLite())
    {
      final AdSize adSize = AdSize.BANNER;
      final LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.admob_ad_banner);
      final int px = (int) PaintUtils.dpToPixels(activity, adSize.getHeight());
      // The banner row fills the parent width; its height is converted to pixels by dpToPixels.
      adLayout.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT, px));
      
      // Debug builds show a dark red placeholder and issue no ad request.
      if (LicenseCheck.isDebugBuild)
      {
        final int devColor = Color.rgb(50, 0, 0);
        adLayout.setBackgroundColor(devColor);        
      }
      else
      {
        AdView adView = 
          new AdView(activity, adSize, "YOUR_AD_UNIT_ID");
        adLayout.addView(adView);
        
        final AdRequest request = new AdRequest();
        request.addKeyword("art");
        adView.loadAd(request);
      }
    }
  }

  /** Must be called before any call to {@link #scaleByDensity}. */
  public static void initDensity(Context context)
  {
    density = context.getResources().getDisplayMetrics().density;
  }

  /**
   * Save the given Bitmap as a PNG to the given path on external storage.
   * 
   * @param context		Some context, used for notifying the MediaScanService.
   * @param image		Bitmap to write.
   * @param path		Path to target file to write.
   * @param scanMedia		If true, notify the system Media Scanner Service to scan the target 
   * 				file after writing. This allows the MediaStore to autodetect the 
   * 				new file, making it accessible from the gallery.
   * @throws IOException	If writing fails for any reason.
   */
  public static void saveBitmap(Context context, Bitmap image, String path, boolean scanMedia) throws IOException
  {
    // Fails before touching the file system if external storage is not mounted.
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      throw new IOException("SD card not mounted");
    }
    
    // The path must have a parent directory. getParent() returns null for a bare file name, and
    // the File constructor then throws NullPointerException.
    final File storageDir = new File (new File(path).getParent());
    if (!storageDir.exists()) {
      if (!storageDir.mkdirs()) {
        throw new IOException("Could not create directory");
      }
    }

    // Flush and sync so the data is on disk before the file is closed.
    final FileOutputStream stream = new FileOutputStream(path);
    try
    {
      // PNG is lossless, so the quality argument of 100 has no effect.
      if (!image.compress(CompressFormat.PNG, 100, stream))
        throw new IOException("Failed to write compressed bitmap.");
      stream.flush();
      stream.getFD().sync();
    }
    finally
    {
      // Closing in finally releases the descriptor even when compression or sync throws.
      stream.close();
    }
    
    if (scanMedia)
    {
      // The scan is requested only after the stream is closed, so the scanner sees the complete
      // file.
      MediaScanNotifier.scan(context, new File(path).getAbsolutePath());
    }
  }

  public static void shareFile(Context context, String path, String mime)
  {
    final Intent share = new Intent(Intent.ACTION_SEND);
    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    share.putExtra(Intent.EXTRA_SUBJECT, "");
    share.putExtra(Intent.EXTRA_TEXT, "");
    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
    share.setType(mime);
    // The chooser lets the user pick the target app each time instead of using a default.
    context.startActivity(Intent.createChooser(share, "Share using:"));
  }

  public static void fillViewColor(ImageView view, int color)
  {
    RectShape shape = new RectShape();
    ShapeDrawable back = new ShapeDrawable(shape);
    back.getPaint().setColor(color);
    // A 1x1 intrinsic size gives the shape a size that the ImageView can scale to its bounds.
    back.setIntrinsicWidth(1);
    back.setIntrinsicHeight(1);
    view.setImageDrawable(back);
  }

  /**
   * Rewind the given buffer and reset its limit to its full capacity.
   * 
   * @param buffer	Some Buffer to rewind.
   */
  public static void rewindBuffer(Buffer buffer)
  {
    // rewind resets position to 0 and drops the mark but leaves the limit. The limit reset makes
    // the whole capacity usable again after a flip.
    buffer.rewind();
    buffer.limit(buffer.capacity());
  }

  static private int[] getConfigIndexMap() {
    int mMap[] = configIndexCache;
    if (mMap == null) {
      // Each catch lets the build continue when a constant is absent from the runtime's Config,
      // leaving that slot 0.
      mMap = new int[Config.values().length];
      try {
        mMap[Config.ALPHA_8.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
        // nothing to do
      }
      try {
        mMap[Config.ARGB_4444.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
        // nothing to do
      }
      try {
        mMap[Config.ARGB_8888.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
        // nothing to do
      }
      try {
        mMap[Config.RGB_565.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
        // nothing to do
      }
      configIndexCache = mMap;
    }
    return mMap;
  }
}
