/*
 * Static view helpers: text from a resource id, a colour resolved against the application context,
 * and layout inflation through the parent view's context.
 */
package app.common.view.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mirorex.chatl.app.Application;

/**
 * Small view helpers the screens share.
 */
public final class ContextHelper {
    private ContextHelper() {
    }

    public static void setTextRes(int resId, TextView view) {
        view.setText(resId);
    }

    public static int getColor(int colorRes) {
        // Resolving through the application instance lets callers that hold no Activity or view
        // still get a colour.
        return ContextCompat.getColor(Application.getInstance(), colorRes);
    }

    /**
     * Inflates the layout with the inflater of parent's context.
     */
    public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }
}
