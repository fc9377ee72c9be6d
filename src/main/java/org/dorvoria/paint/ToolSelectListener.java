/*
 * Click handler for a tool button group that resets every button's background, highlights the
 * tapped one and passes this listener's mode value to the active tool's setLevel.
 */
package org.dorvoria.paint;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import org.dorvoria.fresco.pro.R;

final class ToolSelectListener implements View.OnClickListener {

	private EditDocumentActivity activity;
	private ImageButton[] buttons;
	private Drawable selectedDrawable;
	private int mode;

	public ToolSelectListener(EditDocumentActivity activity, int mode, ImageButton[] buttons,
			Drawable selectedDrawable) {
		this.activity = activity;
		this.buttons = buttons;
		this.mode = mode;
		this.selectedDrawable = selectedDrawable;
	}
	
	@Override
	public final void onClick(View view) {
		// Resetting all buttons first leaves only the tapped one highlighted, even when it was
		// already selected.
		for (ImageButton button : buttons) {
			button.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.image_button_style));
		}
		((ImageButton)view).setBackgroundDrawable(selectedDrawable);		
		activity.activeTool.setLevel(mode);
	}
}
