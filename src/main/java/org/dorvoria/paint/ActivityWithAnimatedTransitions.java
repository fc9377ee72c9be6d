package org.dorvoria.paint;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the app's screens: starting another screen and finishing this one fade instead of
 * sliding.
 */
public class ActivityWithAnimatedTransitions extends Activity {

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
