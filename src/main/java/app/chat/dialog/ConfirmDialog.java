/*
 * Shows a dialog asking to block the given user, with that user's full name in the message. OK
 * hands the dialog, activity and user to DialogDismissClickListener; Cancel only cancels the
 * dialog.
 */
package app.chat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.mirorex.chatl.R;

import app.chat.model.AppUser;
import app.chat.util.DialogDismissClickListener;

/**
 * Asks to confirm blocking a user; confirming goes on through AppUtils.blockUser.
 */
public class ConfirmDialog extends Dialog {
    public final Activity activity;
    public final AppUser user;

    public ConfirmDialog(Activity activity, AppUser user) {
        super(activity);
        this.activity = activity;
        this.user = user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the findViewById calls below, or those lookups find no views.
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_message)).setText(activity.getString(R.string.confirm_block, user.getFullName()));
        findViewById(R.id.confirm_ok).setOnClickListener(new DialogDismissClickListener(this, activity, user));
        findViewById(R.id.confirm_cancel).setOnClickListener(v -> cancel());
    }
}
