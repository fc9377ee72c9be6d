/*
 * Opens a store listing through an ACTION_VIEW intent on a market URI. Both public methods go
 * through openMarketLink, which returns false when no activity can handle the link, after logging
 * the exception and showing a short toast.
 */
package org.dorvoria.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class MarketLinks {

	public static boolean openProSearch(Context context) {
		return openMarketLink(context, "market://search?q=pub:\"Example Developer\"");
	}

	public static boolean openProDetails(Context context, String pkg) {
		return openMarketLink(context, "market://details?id=" + pkg);
	}

	private static boolean openMarketLink(Context context, String uri) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, "Could not start activity", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
