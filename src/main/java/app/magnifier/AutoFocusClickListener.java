/*
 * On each tap, asks the Magnifier's shared camera to autofocus once, with no callback for the
 * result.
 */
package app.magnifier;

import android.view.View;

class AutoFocusClickListener implements View.OnClickListener {

    private final Magnifier magnifier;

    AutoFocusClickListener(Magnifier parent) {
        magnifier = parent;
    }

    @Override
    public void onClick(View v) {
        magnifier.camera.autoFocus(null);
    }
}
