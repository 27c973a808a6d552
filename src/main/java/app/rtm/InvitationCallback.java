/*
 * Keeps the RTM RemoteInvitation alongside a Parse fetch of the calling user, so that when the
 * fetch finishes Application.onInvitationUserFetched gets the invitation, the user and any error
 * together.
 */
package app.rtm;

import com.mirorex.chatl.app.Application;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.chat.model.AppUser;

import io.agora.rtm.RemoteInvitation;

public final class InvitationCallback implements GetCallback<AppUser> {
    public final Application app;
    public final RemoteInvitation invitation;

    public InvitationCallback(Application app, RemoteInvitation invitation) {
        this.app = app;
        this.invitation = invitation;
    }

    /**
     * Takes the wider ParseObject type and casts back to AppUser; done passes an AppUser, so the
     * cast holds on that path.
     */
    public final void onCallerFetched(ParseObject caller,
                                    ParseException error) {
        app.onInvitationUserFetched(invitation, (AppUser) caller, error);
    }

    @Override
    public final void done(AppUser result, ParseException exception) {
        onCallerFetched(result,
                exception);
    }
}
