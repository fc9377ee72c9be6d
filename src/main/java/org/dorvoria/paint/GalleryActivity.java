/*
 * Gallery screen that lists saved documents in a grid and opens, creates or deletes them. onResume
 * rebuilds the whole layout each time, wires the buttons and grid listeners, and starts a
 * DocumentLoadTask that later fills the grid and the adapter field; onStop releases the thumbnail
 * loader and detaches the adapter, so the next resume loads again. Static helpers let listeners
 * show a progress dialog, open a document in the editor and ask before deleting.
 */
package org.dorvoria.paint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;

import org.dorvoria.core.LicenseCheck;
import org.dorvoria.core.MarketLinks;
import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.util.PaintUtils;

public class GalleryActivity extends ActivityWithAnimatedTransitions {

	/**
	 * Package-visible so the load task and listeners can reach them; adapter is null until a load
	 * finds documents and again after onStop.
	 */
	DocumentAdapter adapter;
	GridView gridView;
	View emptyLabel;
	/**
	 * Set to this activity in onCreate and used wherever a Context is needed.
	 */
	Context context;
	
	/**
	 * Shows a non-cancellable full-screen progress dialog with the given message and returns it,
	 * so the caller must dismiss it.
	 */
	public static Dialog showProgressDialog(Context context, String message) {
		Dialog progressDialog = new Dialog(context, R.style.ProgressDialog);
		progressDialog.setTitle("");
		progressDialog.setCancelable(false);
		progressDialog.setContentView(R.layout.progress_dialog);
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		TextView progressMsg = (TextView) progressDialog.findViewById(R.id.progress_message_textview);
		progressMsg.setText(message);
		progressDialog.show();
		return progressDialog;
	}

	public static void openProApp(Context context) {
		MarketLinks.openProDetails(context, "org.dorvoria.fresco.pro");
	}

	/**
	 * A null file stores a null current-document path. The autosave path is always cleared before
	 * the editor is started.
	 */
	static void openDocument(GalleryActivity activity, File file) {
		String path = file == null ? null : file.getPath();
		StoragePaths.setEditingPath(activity.context, path);
		StoragePaths.setAutosavePath(activity.context, null);
		activity.startActivity(new Intent(activity.context, EditDocumentActivity.class));
	}

	static void confirmDelete(GalleryActivity activity, File file) {
		// The file is deleted only through ConfirmDeleteListener when Delete is pressed; Cancel
		// has no listener and just closes the dialog.
		new AlertDialog.Builder(activity.context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("Permanently delete this item?")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Delete", new ConfirmDeleteListener(activity, file)).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Density is initialised once here, before onResume builds any views.
		PaintUtils.initDensity(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When checkSdCardMounted returns true, the screen is left without its layout and no load
		// is started.
		if (EditDocumentActivity.checkSdCardMounted(this)) {
			return;
		}

		// The layout is replaced on every resume, so the view fields below are looked up again
		// each time.
		setContentView(R.layout.document_gallery);
		PaintUtils.setupAdBanner(this);
		// The upgrade banner is hidden for pro or active-trial users, though it still receives a
		// click listener below.
		if (LicenseCheck.isPro() || LicenseCheck.isTrialActive()) {
			findViewById(R.id.upgrade_banner).setVisibility(View.GONE);
		}
		String appNameStr = getResources().getString(R.string.app_name);
		TextView appName = (TextView) findViewById(R.id.app_title_textview);
		appName.setText(appNameStr);

		gridView = (GridView) findViewById(R.id.gridview);
		emptyLabel = findViewById(R.id.no_files_found_label);

		ImageButton openButton = (ImageButton) findViewById(R.id.new_document_button);
		openButton.setOnClickListener(new NewDocumentClickListener(this));

		ImageButton infoButton = (ImageButton) findViewById(R.id.info_button);
		infoButton.setOnClickListener(new CreditsClickListener(this));

		View upgradeBtn = findViewById(R.id.upgrade_banner);
		upgradeBtn.setOnClickListener(new GalleryClickListener(this));

		gridView.setOnItemClickListener(new GalleryItemClickListener(this));

		gridView.setOnItemLongClickListener(new GalleryItemLongClickListener(this));
		registerForContextMenu(gridView);

		final OnScrollListener scrollListener = new GalleryScrollListener(this);
		gridView.setOnScrollListener(scrollListener);

		DocumentLoadTask loadTask = new DocumentLoadTask(this);
		// The load runs asynchronously; the progress bar stays visible until the task's
		// onPostExecute hides it.
		loadTask.execute(new Integer[] { Integer.valueOf(0) });
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The thumbnail loader is cleared and dropped before the adapter is detached and released.
		if (adapter != null && adapter.thumbnailLoader != null) {
			adapter.thumbnailLoader.clear();
			adapter.thumbnailLoader = null;
		}
		if (gridView != null) {
			gridView.setAdapter(null);
		}
		adapter = null;
	}

}
