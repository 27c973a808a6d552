package app.chat.util;

import android.app.Activity;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.chat.model.AppUser;

/**
 * Parse get callback that forwards the loaded object and error to AppUtils.handleObjectLoaded with
 * the push type.
 */
public final class ObjectLoadCallback implements GetCallback<AppUser> {
	public final Activity activity;
	public final String pushType;

	public ObjectLoadCallback(Activity activity, String pushType) {
		this.activity = activity;
		this.pushType = pushType;
	}

	@Override
	public final void done(AppUser object, ParseException exception) {
		handleResult(object, exception);
	}

	public final void handleResult(ParseObject object,
			ParseException exception) {
		AppUtils.handleObjectLoaded(this.activity, this.pushType, (AppUser) object,
				exception);
	}
}
