// Stand-in for the Linphone SIP engine (not served): one call and the state the core moved it to.
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {

    public enum State {
        IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, PausedByRemote, CallUpdating,
        CallUpdatedByRemote, Error, CallEnd, CallReleased
    }

    private final CallDirection direction;
    private final LinphoneAddress remoteAddress;
    State state;
    ErrorInfo errorInfo = new ErrorInfo(Reason.None);
    // SystemClock.elapsedRealtime() at the first StreamsRunning and at the end, -1 until then
    long streamsStart = -1;
    long endTime = -1;

    LinphoneCall(CallDirection direction, LinphoneAddress remoteAddress) {
        this.direction = direction;
        this.remoteAddress = remoteAddress;
    }

    public State getState() {
        return state;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    /** Seconds since the media started. */
    public int getDuration() {
        if (streamsStart < 0) {
            return 0;
        }
        long end = endTime >= 0 ? endTime : SystemClock.elapsedRealtime();
        return (int) ((end - streamsStart) / 1000);
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * These always give false or fresh default params, whatever the call, where the SDK reports
     * the call's own conference, camera and current parameters.
     */
    public boolean isInConference() {
        return false;
    }

    public boolean cameraEnabled() {
        return false;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams();
    }
}
