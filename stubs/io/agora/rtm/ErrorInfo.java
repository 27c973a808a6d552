/*
 * Stand-in for Agora RTM (io.agora.rtm), a signalling service that cannot be had here: only the
 * members the app calls. It carries call invitations; with no second device, a test plays the
 * other side through the RtmCallManager methods marked "For tests".
 */
package io.agora.rtm;

public class ErrorInfo {
    private final String errorDescription;

    public ErrorInfo(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
