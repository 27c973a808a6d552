package app.common.view.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

    /**
     * Inflates the layout with the inflater of parent's context.
     */
    public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }
}
