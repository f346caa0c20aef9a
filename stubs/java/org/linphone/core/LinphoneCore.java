// Stand-in for the Linphone SIP engine (not served): a core that keeps codecs and calls in memory
// and accounts, auth infos and settings in its config file, and moves each call through its
// states, telling its listeners synchronously on the calling thread. There is no network: a run plays the far side
// with remoteAnswer, remoteDecline, remoteBusy, remoteReject, remoteHangUp and ringIn.
package org.linphone.core;

import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Linphone's core does its work in iterate(), which must be called regularly, and calls its
 * listeners from there; this stub has no iterate(), so every state change and listener call
 * happens inside the method that causes it, and a listener runs before that method returns.
 */
public class LinphoneCore {

    /**
     * Only NoFirewall exists in this stub; Linphone's FirewallPolicy also has UseNatAddress,
     * UseStun, UseIce and UseUpnp.
     */
    public enum FirewallPolicy {
        NoFirewall
    }

    public enum MediaEncryption {
        None, SRTP, ZRTP, DTLS
    }

    public static class Transports {
        public int udp;
        public int tcp;
        public int tls;

        Transports(int udp, int tcp, int tls) {
            this.udp = udp;
            this.tcp = tcp;
            this.tls = tls;
        }
    }

    private final List<LinphoneCoreListenerBase> listeners = new CopyOnWriteArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private LinphoneProxyConfig defaultProxyConfig;
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private final List<PayloadType> payloadTypes = new ArrayList<>(Arrays.asList(
            new PayloadType("opus", 48000, true),
            new PayloadType("speex", 16000, true),
            new PayloadType("speex", 8000, true),
            new PayloadType("PCMU", 8000, true),
            new PayloadType("PCMA", 8000, true),
            new PayloadType("GSM", 8000, false),
            new PayloadType("G722", 8000, false),
            new PayloadType("G729", 8000, false)));
    private final List<LinphoneCall> calls = new ArrayList<>();
    private LinphoneCall currentCall;
    private final LpConfig config;
    private LinphoneNatPolicy natPolicy;
    private FirewallPolicy firewallPolicy = FirewallPolicy.NoFirewall;
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private Transports transports = new Transports(5060, 5060, 5061);
    private boolean ipv6Enabled = true;
    private boolean rfc2833ForDtmfs;
    private boolean speakerEnabled;
    private boolean micMuted;
    private int deviceRotation;
    private String userAgent;

    /** A core on its config file (null: none) has the accounts that were saved in it again. */
    LinphoneCore(File configFile) {
        config = new LpConfig(configFile);
        for (int i = 0; config.getString("proxy_" + i, "reg_identity", null) != null; i++) {
            proxyConfigs.add(LinphoneProxyConfig.load(config, "proxy_" + i));
        }
        int defaultIndex = config.getInt("sip", "default_proxy", -1);
        defaultProxyConfig = defaultIndex >= 0 && defaultIndex < proxyConfigs.size() ? proxyConfigs.get(defaultIndex) : null;
        for (int i = 0; config.getString("auth_info_" + i, "username", null) != null; i++) {
            authInfos.add(LinphoneAuthInfo.load(config, "auth_info_" + i));
        }
        refreshRegisters();
    }

    public void addListener(LinphoneCoreListenerBase listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LinphoneCoreListenerBase listener) {
        listeners.remove(listener);
    }

    /** Ends every call, saves the accounts with the settings in the config file and drops the listeners. */
    public void destroy() {
        terminateAllCalls();
        config.values.keySet().removeIf(key -> key.startsWith("proxy_") || key.startsWith("auth_info_"));
        for (int i = 0; i < proxyConfigs.size(); i++) {
            proxyConfigs.get(i).save(config, "proxy_" + i);
        }
        config.setInt("sip", "default_proxy", proxyConfigs.indexOf(defaultProxyConfig));
        for (int i = 0; i < authInfos.size(); i++) {
            authInfos.get(i).save(config, "auth_info_" + i);
        }
        config.sync();
        listeners.clear();
    }

    public LpConfig getConfig() {
        return config;
    }

    // Accounts

    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException {
        LinphoneAddress.parse(identity);
        LinphoneAddress.parse(proxy);
        if (route != null) {
            LinphoneAddress.parse(route);
        }
        return new LinphoneProxyConfig(identity, proxy, route, enableRegister);
    }

    /** The first account added becomes the default one. */
    public void addProxyConfig(LinphoneProxyConfig proxyConfig) throws LinphoneCoreException {
        if (proxyConfig == null) {
            throw new LinphoneCoreException("No proxy config to add");
        }
        if (!proxyConfigs.contains(proxyConfig)) {
            proxyConfigs.add(proxyConfig);
        }
        if (defaultProxyConfig == null) {
            defaultProxyConfig = proxyConfig;
        }
    }

    public void removeProxyConfig(LinphoneProxyConfig proxyConfig) {
        proxyConfigs.remove(proxyConfig);
        if (defaultProxyConfig == proxyConfig) {
            defaultProxyConfig = null;
        }
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[proxyConfigs.size()]);
    }

    public void setDefaultProxyConfig(LinphoneProxyConfig proxyConfig) {
        if (proxyConfig != null && !proxyConfigs.contains(proxyConfig)) {
            proxyConfigs.add(proxyConfig);
        }
        defaultProxyConfig = proxyConfig;
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void addAuthInfo(LinphoneAuthInfo authInfo) {
        if (authInfo != null && !authInfos.contains(authInfo)) {
            authInfos.add(authInfo);
        }
    }

    public void removeAuthInfo(LinphoneAuthInfo authInfo) {
        authInfos.remove(authInfo);
    }

    public LinphoneAuthInfo[] getAuthInfosList() {
        return authInfos.toArray(new LinphoneAuthInfo[authInfos.size()]);
    }

    /** A null realm or domain matches any. */
    public LinphoneAuthInfo findAuthInfo(String username, String realm, String domain) {
        for (LinphoneAuthInfo info : authInfos) {
            if (info.getUsername() != null && info.getUsername().equals(username)
                    && (realm == null || realm.equals(info.getRealm()))
                    && (domain == null || domain.equals(info.getDomain()))) {
                return info;
            }
        }
        return null;
    }

    /** Registers every account whose registration is enabled. */
    public void refreshRegisters() {
        // This marks each account registered at once, with no REGISTER sent and no
        // registrationState callback; in Linphone the result arrives later through that listener
        // callback.
        for (LinphoneProxyConfig proxyConfig : proxyConfigs) {
            proxyConfig.refreshRegister();
        }
    }

    // Codecs

    /** Matches the mime type ignoring case, at any rate. */
    public PayloadType findPayloadType(String mime) {
        return findPayloadType(mime, -1);
    }

    public PayloadType findPayloadType(String mime, int rate) {
        for (PayloadType pt : payloadTypes) {
            if (pt.getMime().equalsIgnoreCase(mime) && (rate == -1 || pt.getRate() == rate)) {
                return pt;
            }
        }
        return null;
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (!payloadTypes.contains(pt)) {
            throw new LinphoneCoreException("Unknown payload type " + pt);
        }
        pt.enabled = enable;
    }

    public boolean isPayloadTypeEnabled(PayloadType pt) {
        return pt.enabled;
    }

    // Network and media settings

    public LinphoneNatPolicy getNatPolicy() {
        return natPolicy;
    }

    public LinphoneNatPolicy createNatPolicy() {
        return new LinphoneNatPolicy();
    }

    public void setNatPolicy(LinphoneNatPolicy policy) {
        natPolicy = policy;
    }

    public void setFirewallPolicy(FirewallPolicy policy) {
        firewallPolicy = policy;
    }

    public FirewallPolicy getFirewallPolicy() {
        return firewallPolicy;
    }

    /** A copy; change it and hand it to setSignalingTransportPorts. -1 lets the core pick a port. */
    public Transports getSignalingTransportPorts() {
        return new Transports(transports.udp, transports.tcp, transports.tls);
    }

    public void setSignalingTransportPorts(Transports ports) {
        transports = new Transports(ports.udp, ports.tcp, ports.tls);
    }

    /**
     * Only stored here, and no media is encrypted. Its one effect is callEncryptionChanged
     * (encrypted true, null token) to every listener when a call's streams first run. Linphone
     * reports the outcome of a real negotiation instead.
     */
    public void setMediaEncryption(MediaEncryption encryption) {
        mediaEncryption = encryption;
    }

    public MediaEncryption getMediaEncryption() {
        return mediaEncryption;
    }

    /**
     * Only a flag here; Linphone listens and places calls over IPv6 when this is enabled.
     */
    public void enableIpv6(boolean enable) {
        ipv6Enabled = enable;
    }

    public boolean isIpv6Enabled() {
        return ipv6Enabled;
    }

    /**
     * Stored but never read here; Linphone sends DTMF as RFC 2833 telephone events when this is
     * set.
     */
    public void setUseRfc2833ForDtmfs(boolean use) {
        rfc2833ForDtmfs = use;
    }

    /**
     * Kept only for getUserAgent; Linphone sends it in the User-Agent header of its SIP messages.
     */
    public void setUserAgent(String name, String version) {
        userAgent = version == null || version.length() == 0 ? name : name + "/" + version;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Only stored; Linphone passes it to video capture and display to orient them.
     */
    public void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public int getDeviceRotation() {
        return deviceRotation;
    }

    /**
     * Only a flag here; Linphone moves the call's audio to the loudspeaker.
     */
    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    /**
     * Only a flag; Linphone silences the microphone in the call's outgoing audio.
     */
    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    // Calls

    /**
     * A full SIP address as given; a bare number or user goes to the default account's domain.
     */
    public LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
        String s = url == null ? "" : url.trim();
        if (s.startsWith("sip:") || s.startsWith("sips:") || s.contains("<")) {
            return LinphoneAddress.parse(s);
        }
        if (s.contains("@")) {
            return LinphoneAddress.parse("sip:" + s);
        }
        if (defaultProxyConfig == null) {
            throw new LinphoneCoreException("No account to call " + url + " through");
        }
        return LinphoneAddress.parse("sip:" + s + "@" + defaultProxyConfig.getDomain());
    }

    public LinphoneCall invite(String destination) throws LinphoneCoreException {
        return invite(interpretUrl(destination));
    }

    /** Places a call; it rings at the far side (OutgoingInit, OutgoingProgress, OutgoingRinging). */
    public LinphoneCall invite(LinphoneAddress to) {
        // Linphone returns from invite after OutgoingInit and reports progress and ringing later
        // from iterate(). Here all three states reach the listeners before this returns, and the
        // far side always rings.
        LinphoneCall call = new LinphoneCall(CallDirection.Outgoing, to);
        calls.add(call);
        currentCall = call;
        changeState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        advance(call, LinphoneCall.State.OutgoingInit, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
        advance(call, LinphoneCall.State.OutgoingProgress, LinphoneCall.State.OutgoingRinging, "Remote ringing");
        return call;
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[calls.size()]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /** The call being placed, ringing in or talked on; null while calls are paused. */
    public LinphoneCall getCurrentCall() {
        return currentCall;
    }

    public boolean isInComingInvitePending() {
        return currentCall != null && currentCall.getDirection() == CallDirection.Incoming
                && currentCall.getState() == LinphoneCall.State.IncomingReceived;
    }

    public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        if (call == null || !calls.contains(call) || call.getState() != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("No incoming call to accept");
        }
        currentCall = call;
        // Connected and StreamsRunning both reach the listeners before acceptCall returns;
        // Linphone reports them later, as the media starts.
        changeState(call, LinphoneCall.State.Connected, "Connected");
        advance(call, LinphoneCall.State.Connected, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    public void terminateCall(LinphoneCall call) {
        if (calls.contains(call)) {
            end(call, LinphoneCall.State.CallEnd, Reason.None, "Call terminated");
        }
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : getCalls()) {
            terminateCall(call);
        }
    }

    public void pauseCall(LinphoneCall call) {
        if (calls.contains(call) && isActive(call)) {
            if (currentCall == call) {
                currentCall = null;
            }
            changeState(call, LinphoneCall.State.Pausing, "Pausing call");
            advance(call, LinphoneCall.State.Pausing, LinphoneCall.State.Paused, "Call paused");
        }
    }

    public void resumeCall(LinphoneCall call) {
        if (calls.contains(call) && call.getState() == LinphoneCall.State.Paused) {
            currentCall = call;
            changeState(call, LinphoneCall.State.Resuming, "Resuming call");
            advance(call, LinphoneCall.State.Resuming, LinphoneCall.State.StreamsRunning, "Streams running");
        }
    }

    /**
     * params is ignored here, so nothing such as video changes; Linphone sends a re-INVITE with
     * the new params.
     */
    public void updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (calls.contains(call) && isActive(call)) {
            changeState(call, LinphoneCall.State.CallUpdating, "Updating call");
            advance(call, LinphoneCall.State.CallUpdating, LinphoneCall.State.StreamsRunning, "Streams running");
        }
    }

    // Conferences are not supported: no call is ever in one.

    public boolean isInConference() {
        return false;
    }

    public void terminateConference() {
    }

    public void removeFromConference(LinphoneCall call) {
    }

    public int getConferenceSize() {
        return 0;
    }

    public void leaveConference() {
    }

    // The far side

    /** The callee picks up an outgoing call. */
    public void remoteAnswer(LinphoneCall call) {
        if (calls.contains(call) && call.getDirection() == CallDirection.Outgoing && isRinging(call)) {
            changeState(call, LinphoneCall.State.Connected, "Connected");
            advance(call, LinphoneCall.State.Connected, LinphoneCall.State.StreamsRunning, "Streams running");
        }
    }

    public void remoteDecline(LinphoneCall call) {
        remoteReject(call, Reason.Declined);
    }

    public void remoteBusy(LinphoneCall call) {
        remoteReject(call, Reason.Busy);
    }

    /** The far side refuses an outgoing call: Error with the reason, then CallReleased. */
    public void remoteReject(LinphoneCall call, Reason reason) {
        if (calls.contains(call) && call.getDirection() == CallDirection.Outgoing && isRinging(call)) {
            end(call, LinphoneCall.State.Error, reason, "Call failed: " + reason);
        }
    }

    /** The far side hangs up, or a caller gives up before the call is answered. */
    public void remoteHangUp(LinphoneCall call) {
        if (calls.contains(call)) {
            end(call, LinphoneCall.State.CallEnd, Reason.None, "Call ended by remote");
        }
    }

    /** Someone calls in, e.g. ringIn("sip:+4420794@example.org") or a bare number at the account's domain. */
    public LinphoneCall ringIn(String fromAddress) throws LinphoneCoreException {
        LinphoneCall call = new LinphoneCall(CallDirection.Incoming, interpretUrl(fromAddress));
        calls.add(call);
        if (currentCall == null) {
            currentCall = call;
        }
        changeState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    private static boolean isRinging(LinphoneCall call) {
        LinphoneCall.State state = call.getState();
        return state == LinphoneCall.State.OutgoingInit || state == LinphoneCall.State.OutgoingProgress
                || state == LinphoneCall.State.OutgoingRinging || state == LinphoneCall.State.OutgoingEarlyMedia;
    }

    private static boolean isActive(LinphoneCall call) {
        LinphoneCall.State state = call.getState();
        return state == LinphoneCall.State.Connected || state == LinphoneCall.State.StreamsRunning;
    }

    // A listener may have moved the call on (e.g. hung up) while hearing the previous state.
    private void advance(LinphoneCall call, LinphoneCall.State from, LinphoneCall.State to, String message) {
        if (call.getState() == from) {
            changeState(call, to, message);
        }
    }

    // The call leaves the list before listeners hear of its end, so getCallsNb() counts the rest.
    private void end(LinphoneCall call, LinphoneCall.State state, Reason reason, String message) {
        calls.remove(call);
        if (currentCall == call) {
            currentCall = null;
        }
        call.errorInfo = new ErrorInfo(reason);
        call.endTime = SystemClock.elapsedRealtime();
        changeState(call, state, message);
        changeState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    private void changeState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        boolean mediaStarted = state == LinphoneCall.State.StreamsRunning && call.streamsStart < 0;
        if (mediaStarted) {
            call.streamsStart = SystemClock.elapsedRealtime();
        }
        for (LinphoneCoreListenerBase listener : listeners) {
            listener.callState(this, call, state, message);
        }
        if (mediaStarted && mediaEncryption != MediaEncryption.None) {
            for (LinphoneCoreListenerBase listener : listeners) {
                listener.callEncryptionChanged(this, call, true, null);
            }
        }
    }
}
