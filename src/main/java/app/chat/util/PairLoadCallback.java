/*
 * A callback for a Parse fetch of a Connection. It keeps me and user from construction so the
 * asynchronous result can be paired with both later.
 */
package app.chat.util;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.chat.model.Connection;
import app.chat.model.AppUser;

/**
 * Parse get callback that passes the two users and the loaded Connection to
 * ProfileNavigator.checkFavorite.
 */
public final class PairLoadCallback implements GetCallback<Connection> {
	public final AppUser me;
	public final AppUser user;

	public PairLoadCallback(AppUser me, AppUser user) {
		this.me = me;
		this.user = user;
	}

	@Override
	public final void done(Connection object, ParseException exception) {
		handleResult(object, exception);
	}

	/**
	 * done delegates here, and only the cast changes anything, so a null object from a failed
	 * fetch reaches checkFavorite as null alongside the exception.
	 */
	public final void handleResult(ParseObject object,
			ParseException exception) {
		ProfileNavigator.checkFavorite(this.me, this.user,
				(Connection) object, exception);
	}
}
