/*
 * Callback that receives a View, passed as peekView.
 */
package app.sheet.listener;

import android.view.View;

public interface SheetViewCallback {
    void onSheetView(View peekView);
}
