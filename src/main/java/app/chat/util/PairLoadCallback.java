package app.chat.util;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.chat.model.Connection;
import app.chat.model.AppUser;

/**
 * Parse get callback that passes the two items and the loaded Connection to
 * ProfileNavigator.checkFavorite.
 */
public final class PairLoadCallback implements GetCallback<Connection> {
	public final AppUser first;
	public final AppUser second;

	public PairLoadCallback(AppUser item1, AppUser item2) {
		this.first = item1;
		this.second = item2;
	}

	@Override
	public final void done(Connection object, ParseException exception) {
		handleResult(object, exception);
	}

	public final void handleResult(ParseObject object,
			ParseException exception) {
		ProfileNavigator.checkFavorite(this.first, this.second,
				(Connection) object, exception);
	}
}
