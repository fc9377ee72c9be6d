/*
 * Dialog click handler that looks up the gallery file at a stored grid position and asks the
 * gallery activity to confirm deleting it.
 */
package org.dorvoria.paint;

import android.content.DialogInterface;

import java.io.File;

final class DeleteClickListener implements DialogInterface.OnClickListener {
	private GalleryItemLongClickListener owner;
	private final int position;

	DeleteClickListener(GalleryItemLongClickListener owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The file is read from the adapter at click time, not when the listener is built.
		File doc = owner.activity.adapter.getItem(position);
		GalleryActivity.confirmDelete(owner.activity, doc);
	}
}
