package org.dorvoria.paint;

import android.content.DialogInterface;

/**
 * Handles the Upgrade button of the layer limit dialog shown by LayerMenuListener.
 */
final class UpgradeListener implements DialogInterface.OnClickListener
{
	private LayerMenuListener owner;
	
	UpgradeListener(LayerMenuListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The Upgrade button autosaves, then opens the pro app. The button index is ignored.
		owner.activity.autosaveAndOpenProApp();
	}
}
