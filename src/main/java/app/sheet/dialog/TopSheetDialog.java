/*
 * A dialog whose content sits inside a frame driven by TopSheetBehavior, wrapped in a
 * CoordinatorLayout inflated from top_sheet_dialog. Each setContentView overload passes its
 * content to createContainer. That method inflates the wrapper, puts the content in the
 * design_top_sheet frame, stores the frame's behavior in sheetBehavior with behaviorCallback
 * attached, and returns the wrapper. The overload then hands the wrapper straight to the delegate.
 * onCreate stretches the window to full size, and a tap on the wrapper's touch-outside view
 * cancels the dialog.
 */
package app.sheet.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mirorex.chatl.R;
import com.mirorex.chatl.modules.topsheet.TopSheetBehavior;

import androidx.appcompat.app.AppCompatDialog;

public class TopSheetDialog extends AppCompatDialog {
    public TopSheetBehavior<FrameLayout> sheetBehavior;
    /**
     * Has no overridden methods. createContainer copies this reference into the behavior, so
     * assigning a new callback to this field only takes effect if it is done before
     * setContentView.
     */
    public TopSheetBehavior.TopSheetCallback behaviorCallback =
            new TopSheetBehavior.TopSheetCallback() {
            };

    public TopSheetDialog(Context context) {
        super(context, resolveTheme(context));
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Uses the resource bound to bottomSheetDialogTheme in the context's theme, following
     * references, when that attribute is defined. Otherwise it falls back to
     * Theme_Design_TopSheetDialog.
     */
    private static int resolveTheme(Context context) {
        TypedValue outValue = new TypedValue();
        if (context.getTheme()
                .resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true)) {
            return outValue.resourceId;
        }
        return R.style.Theme_Design_TopSheetDialog;
    }

    @SuppressWarnings("unchecked")
    public final View createContainer(
            int layoutResId, View view, ViewGroup.LayoutParams params) {
        CoordinatorLayout container =
                (CoordinatorLayout) View.inflate(getContext(), R.layout.top_sheet_dialog, null);
        // A resource id is inflated only when no view was passed. The container is given as parent
        // only to resolve layout params; with attachToRoot false the view stays detached until it
        // is added to the sheet frame below.
        if (layoutResId != 0 && view == null) {
            view = getLayoutInflater().inflate(layoutResId, container, false);
        }
        FrameLayout topSheet = container.findViewById(R.id.design_top_sheet);

        ViewGroup.LayoutParams layoutParams = topSheet.getLayoutParams();

        // The behavior is read from CoordinatorLayout params, so the sheet frame must be a direct
        // CoordinatorLayout child in the layout, or this throws.
        if (!(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }

        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
        if (!(behavior instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException(
                    "The view is not associated with TopSheetBehavior");
        }

        // The cast is safe only because of the instanceof check above.
        sheetBehavior = (TopSheetBehavior<FrameLayout>) behavior;
        sheetBehavior.topSheetCallback = behaviorCallback;

        // Without explicit params, the view keeps the params it already has, such as the ones set
        // by inflation.
        if (params == null) {
            topSheet.addView(view);
        } else {
            topSheet.addView(view, params);
        }

        // Tapping outside the sheet cancels the dialog
        container
                .findViewById(R.id.top_sheet_touch_outside)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The check avoids calling cancel on a dialog that is no longer
                                // showing.
                                if (isShowing()) {
                                    cancel();
                                }
                            }
                        });

        return container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window fill the screen instead of wrapping its content, so the inflated
        // wrapper can cover the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setContentView(int layoutResId) {
        View wrappedView = createContainer(layoutResId, null, null);
        // Passes the wrapper directly to the delegate, because calling this class's own
        // setContentView here would wrap it a second time.
        super.getDelegate().setContentView(wrappedView);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setContentView(View view) {
        View wrappedView = createContainer(0, view, null);
        super.getDelegate().setContentView(wrappedView);
    }


    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        View wrappedView = createContainer(0, view, params);
        super.getDelegate().setContentView(wrappedView);
    }
}
