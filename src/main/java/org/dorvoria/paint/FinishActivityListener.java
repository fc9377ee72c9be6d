/*
 * Closes the given activity when a dialog button is pressed, whichever button it was.
 */
package org.dorvoria.paint;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener 
{
	private final Activity activity;
	
	FinishActivityListener(Activity activity) 
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
	    activity.finish();
	}
	
}
