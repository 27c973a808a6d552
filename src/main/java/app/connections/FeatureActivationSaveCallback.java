/*
 * Reports the end of a save to the feature activation screen by passing its onSaveDone the error,
 * or null when the save succeeded.
 */
package app.connections;

import com.mirorex.chatl.home.connections.FeatureActivationActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;

public final class FeatureActivationSaveCallback implements SaveCallback {
  public final FeatureActivationActivity activity;

  public FeatureActivationSaveCallback(FeatureActivationActivity featureActivationActivity) {
    activity = featureActivationActivity;
  }

  @Override public  void done(ParseException e){activity.onSaveDone(e);}
}
