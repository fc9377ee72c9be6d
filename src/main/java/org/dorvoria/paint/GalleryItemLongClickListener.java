/*
 * Long-press handler for gallery items that shows a one-entry action list, Delete, and passes the
 * pressed position on to DeleteClickListener.
 */
package org.dorvoria.paint;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final GalleryActivity activity;

	GalleryItemLongClickListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final String[] actions = new String[] { "Delete" };

		AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
		builder.setTitle("").setItems(actions, new DeleteClickListener(this, position)).show();
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
