/*
 * Handles taps in the layer menu, where each item index runs one layer action, mostly by passing a
 * command to document.execute. Adding or duplicating is refused once the layer count reaches
 * PaintUtils.getDesiredThreadCount(). The pro build then shows a plain notice, and other builds
 * offer an upgrade. Merging and removing first check the layer's position or the layer count and
 * show a dialog instead when the check fails.
 */
package org.dorvoria.paint;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.dorvoria.core.LicenseCheck;
import org.dorvoria.paint.util.PaintUtils;

final class LayerMenuListener implements DialogInterface.OnClickListener
{
	/**
	 * Package-visible so UpgradeListener can reach the activity.
	 */
	final EditDocumentActivity activity;
	private final int layerId;
	private final boolean visible;
	
	LayerMenuListener(EditDocumentActivity activity, int layerId, boolean visible)
	{
		this.activity = activity;
		this.layerId = layerId;
		this.visible = visible;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
		case 0:
		case 1:
		{
			// The command is built before the limit check, so it is created even when it is not
			// executed.
			final CanvasCommand command = (which == 0 ? 
					new LayerAddCommand(activity.document) :
					new DuplicateLayerCommand(activity.document, activity.document.getActiveLayerId()));
			
			// E.g. with a limit of 4, a document with 4 layers cannot gain a fifth, while one with
			// 3 layers can.
			if (activity.document.getLayerCount() >= PaintUtils.getDesiredThreadCount())
			{
				if (LicenseCheck.isPro())
				{
					EditDocumentActivity.showSimpleDialog(activity.context,
				                  "You have reached the layer limit.");
				}
				else
				{
					String message = "The free version of this app is limited to " + PaintUtils.getDesiredThreadCount() + " layers. You can unlock more layers by upgrading.";
					new AlertDialog.Builder(activity.context)
					.setIcon(null)
					.setMessage(message)
					.setPositiveButton("Upgrade", new UpgradeListener(this))
					.setNeutralButton("Done", null)
					.show();
				}
			}
			else
			{
				activity.document.execute(command);
			}
			break;
		}
		case 2: // merge layer down
		{
			if (activity.document.getActiveLayerIndex() > 0)
			{
				// Merges the active layer into the layer directly below it, found by index and
				// then passed by id.
				final int dstLayerIndex = activity.document.getActiveLayerIndex() - 1;
				final int dstLayerId = activity.document.getLayer(dstLayerIndex).getId();
				
				activity.document.execute(new LayerMergeCommand(
						activity.document,
						activity.document.getActiveLayerId(), 
						dstLayerId));
			}
			else
			{
				EditDocumentActivity.showSimpleDialog(activity.context,
						"You cannot merge the bottom layer because there is no layer below it.");
			}
			break;
		}
		case 3: // remove layer
			// Refuses removal when one layer remains, so the document always keeps at least one.
			if (activity.document.getLayerCount() <= 1)
			{
				EditDocumentActivity.showSimpleDialog(activity.context, 
						"You cannot remove the last layer.");
			}
			else
			{
				activity.document.execute(new RemoveLayerCommand(
						activity.document,
						activity.document.getActiveLayerId()));
			}
			break;
		case 4: // clear layer
		{
			activity.document.execute(
					new ClearLayerAction(activity.document, activity.document.getActiveLayerId()));
			break;
		}
		case 5: // toggle visibility
			// Uses the id and visibility passed at construction, so it inverts the state shown
			// when the menu opened.
			activity.document.execute(new LayerVisibilityCommand(
					activity.document, layerId, !visible));
			break;
		case 6: // properties
			activity.showBlendModesDialog();
			break;
		}
	}
}
