/*
 * Timer task that ends the voice call with the reason NO_ANSWER when it fires; it runs on the
 * Timer's background thread.
 */
package app.ui.calls;

import com.mirorex.chatl.home.calls.VoiceCallActivity;

import java.util.TimerTask;

public class NoAnswerTimeoutTask extends TimerTask {
  public final VoiceCallActivity activity;

  public NoAnswerTimeoutTask(VoiceCallActivity voiceCallActivity) {
    activity = voiceCallActivity;
  }

  @Override public void run(){ VoiceCallActivity.endCall(activity, "NO_ANSWER");}
}
