package app.common.view.helper;

import android.widget.TextView;

/**
 * Small view helpers the screens share.
 */
public final class ContextHelper {
    private ContextHelper() {
    }

    public static void setTextRes(int resId, TextView view) {
        view.setText(resId);
    }
}
