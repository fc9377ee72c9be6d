package org.dorvoria.paint.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Encapsulates the work required to connect a {@link MediaScannerConnection}.
 * {@link MediaScanNotifier} creates a new connection and calls the initiate 
 * scan when the connection is made, completing the scan and disconnecting 
 * after that scan completes.
 * 
 * Used to notify the system that a new file has been written and should
 * be added to the system's media database and made usable within any
 * gallery.
 * 
 * Usage:
 * MediaScanNotifier.scan(this, "/sdcard/fresco/file.png");
 */
final class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
  /** The actual MediaScanner connection. */
  private MediaScannerConnection connection;
  
  /** The absolute path to scan. */
  private String path;
  
  /**
   * Perform a scan of the given path. 
   * 
   * @param context	Context used to create the connection.
   * @param path	Absolute path to scan.
   */
  private MediaScanNotifier(Context context, String path)
  {
    this.path = path;
    this.connection = new MediaScannerConnection(context, this);
    // Connecting is asynchronous; the scan is requested from onMediaScannerConnected, not here.
    this.connection.connect();
  }
  
  /**
   * Call the MediaScanService and ask it to perform an asynchronous scan of
   * the given file. Suitable for adding a file written to disk into the 
   * MediaStore to update anything that access it. 
   *  
   * @param context	Some context.
   * @param path	Absolute path to the file to be scanned. 
   */
  public static void scan(Context context, String path)
  {
    // The instance is not kept here; the connection that holds it as client drives the scan and
    // the disconnect.
    new MediaScanNotifier(context, path);
  }

  /**
   * Called after a connection is made. Scan the file given at creation.
   */
  public final void onMediaScannerConnected()
  {
    // A null MIME type lets the scanner infer the type from the file extension.
    connection.scanFile(path, null);
  }

  /**
   * Called after the requested scan completed. Disconnects from the scanner.
   */
  public final void onScanCompleted(final String path, final Uri uri)
  {
    // One file per connection, so it is closed as soon as that scan completes. The path parameter
    // shadows the field.
    connection.disconnect();
  }
}
