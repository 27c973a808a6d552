package app.chat.util;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.chat.model.Connection;
import app.chat.model.ParseItem;

/**
 * Parse get callback that passes the two items and the loaded Connection to
 * ProfileNavigator.checkFavorite.
 */
public final class PairLoadCallback implements GetCallback {
	public final ParseItem first;
	public final ParseItem second;

	public PairLoadCallback(ParseItem item1, ParseItem item2) {
		this.first = item1;
		this.second = item2;
	}

	@Override
	public final void done(Object object, Throwable exception) {
		// A non-Connection result or a non-ParseException error throws ClassCastException here.
		handleResult((Connection) object, (ParseException) exception);
	}

	public final void handleResult(ParseObject object,
			ParseException exception) {
		ProfileNavigator.checkFavorite(this.first, this.second,
				(Connection) object, exception);
	}
}
