/*
 * A single shared GetCallback for AppUser fetches whose outcome nobody needs; the private
 * constructor leaves instance as the only object.
 */
package app.ui.location;

import com.parse.GetCallback;
import com.parse.ParseException;

import app.chat.model.AppUser;

// Result is ignored.
public final class EmptyGetCallback implements GetCallback<AppUser> {
  public static final EmptyGetCallback instance = new EmptyGetCallback();

  private EmptyGetCallback() {
  }

  @Override public void done(AppUser user, ParseException e) {}
}
