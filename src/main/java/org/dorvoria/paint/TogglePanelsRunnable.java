/*
 * Shows the tools panel and hides the effects panel. The layer list and layer settings panels are
 * set to activity.panelVisibility. The tools panel fades in, the two layer panels fade in only
 * when visible, and the effects panel gets a fade-out animation.
 */
package org.dorvoria.paint;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.dorvoria.fresco.pro.R;

final class TogglePanelsRunnable implements Runnable {
    private EditDocumentActivity activity;

    TogglePanelsRunnable(EditDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.findViewById(R.id.layer_list_panel).setVisibility(activity.panelVisibility);
        activity.findViewById(R.id.layer_settings_panel).setVisibility(activity.panelVisibility);
        activity.findViewById(R.id.tools_panel).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.effects_panel).setVisibility(View.GONE);

        // One Animation instance is started on up to three views.
        final Animation fadeIn = AnimationUtils.loadAnimation(activity.context,
                android.R.anim.fade_in);
        activity.findViewById(R.id.tools_panel).startAnimation(fadeIn);

        // Hidden layer panels get no fade-in.
        if (activity.panelVisibility == View.VISIBLE) {
            activity.findViewById(R.id.layer_list_panel).startAnimation(fadeIn);
            activity.findViewById(R.id.layer_settings_panel).startAnimation(fadeIn);
        }

        final Animation fadeOut = AnimationUtils.loadAnimation(activity.context,
                android.R.anim.fade_out);

        activity.findViewById(R.id.effects_panel).startAnimation(fadeOut);
    }
}
