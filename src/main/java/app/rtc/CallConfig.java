/*
 * Holds one call's settings: the incoming or outgoing invitation (each null until set), the
 * channel name, the video dimensions and the encoder bitrate.
 */
package app.rtc;

import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

public class CallConfig {
     public RemoteInvitation remoteInvitation = null;
     public LocalInvitation localInvitation = null;
     public String channelName;
     public VideoEncoderConfiguration.VideoDimensions dimensions;
     public int bitrate;
}
