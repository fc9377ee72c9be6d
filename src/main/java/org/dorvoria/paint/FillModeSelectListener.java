/*
 * Click handler for a group of mode buttons: it restores the normal background on every button,
 * highlights the tapped one, switches the editing canvas to this listener's mode and enables the
 * configure-tool button for every mode except fill.
 */
package org.dorvoria.paint;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import org.dorvoria.fresco.pro.R;

final class FillModeSelectListener implements View.OnClickListener {

	private EditDocumentActivity activity;
	private ImageButton[] buttons;
	private Drawable selectedDrawable;
	private EditMode mode;

	public FillModeSelectListener(EditDocumentActivity activity, EditMode mode, ImageButton[] buttons,
			Drawable selectedDrawable) {
		this.activity = activity;
		this.buttons = buttons;
		this.mode = mode;
		this.selectedDrawable = selectedDrawable;
	}

	@Override
	public final void onClick(View view) {
		// The tapped view is cast to ImageButton; it is reset along with the others here and then
		// given the selected background.
		for (ImageButton button : buttons) {
			button.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.image_button_style));
		}
		((ImageButton) view).setBackgroundDrawable(selectedDrawable);
		// The configure-tool button is disabled only in fill mode.
		boolean toolConfigurable = mode != EditMode.FILL_MODE;
		activity.canvas.mode = mode;
		EditDocumentActivity.setButtonEnabled((ImageButton) activity.findViewById(R.id.configure_tool_button),
				toolConfigurable);
	}

}
