/*
 * Runs a SIP client that registers with a registrar, exchanges MESSAGE requests and answers
 * device-control commands, with registration and outgoing messages serialized on one
 * HandlerThread. Posting MSG_REGISTER through scheduleRegister or unregister makes the handler
 * call doRegister, which builds a REGISTER and starts a ClientTransaction. That transaction's
 * success, failure and timeout callbacks move registerState (0 idle, 1 unregistered, 2
 * registering, 3 registered, 4 unregistering), update SipEvents and notify the SipUaListener. 401
 * and 407 challenges are answered with digest credentials. Outgoing messages go through
 * sendMessage onto the same handler; a keepalive arms a 15-second acknowledgement check. Incoming
 * MESSAGE bodies get a 200 OK, are parsed into commands, forwarded to SipEvents and answered with
 * an XML reply.
 */
package com.zenlalio.mrec.ysip.sip.sipua;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;
import com.zenlalio.mrec.comm.cmdparser.CmdParser;
import com.zenlalio.mrec.comm.cmdparser.entries.ContactDetail;
import com.zenlalio.mrec.comm.cmdparser.entries.DeviceGroup;
import com.zenlalio.mrec.comm.cmdparser.entries.EntryList;
import com.zenlalio.mrec.comm.protocol.DeviceControlMessage;
import com.zenlalio.mrec.comm.protocol.DeviceInfoMessage;
import com.zenlalio.mrec.comm.protocol.DeviceListMessage;
import com.zenlalio.mrec.comm.protocol.OnlineStatusMessage;
import com.zenlalio.mrec.comm.transfer.network.okhttp.ResultCallback;
import com.zenlalio.mrec.ysip.event.SipEvents;
import com.zenlalio.mrec.ysip.stack.net.Transport;
import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.authentication.DigestAuthentication;
import com.zenlalio.mrec.ysip.dialog.NewsDialog;
import com.zenlalio.mrec.ysip.dialog.NewsDialogListener;
import com.zenlalio.mrec.ysip.dialog.NotifierDialog;
import com.zenlalio.mrec.ysip.dialog.NotifierDialogListener;
import com.zenlalio.mrec.ysip.stack.sip.dialog.SubscriberDialog;
import com.zenlalio.mrec.ysip.stack.sip.dialog.SubscriberDialogListener;
import com.zenlalio.mrec.ysip.stack.sip.header.AcceptHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.AuthorizationHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.ContactHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.ExpiresHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.Header;
import com.zenlalio.mrec.ysip.stack.sip.header.ProxyAuthenticateHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.StatusLine;
import com.zenlalio.mrec.ysip.stack.sip.header.ViaHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.WwwAuthenticateHeader;
import com.zenlalio.mrec.ysip.stack.sip.message.MessageFactory;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.MethodId;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipConstants;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStackListener;
import com.zenlalio.mrec.ysip.stack.sip.transaction.ClientTransaction;
import com.zenlalio.mrec.ysip.stack.sip.transaction.TransactionListener;
import com.zenlalio.mrec.ysip.sip.sipua.ui.LoopAlarm;
import com.zenlalio.mrec.ysip.sip.sipua.ui.Receiver;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import okhttp3.Request;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SIP user agent handling registration, subscription and MESSAGE exchange.
 *
 */
public class SipUserAgent extends ResultCallback<String> implements NewsDialogListener, NotifierDialogListener, SubscriberDialogListener,
        SipStackListener, SipStack.ErrorListener, TransactionListener {

    /**
     * 0: idle / timed out, 1: unregistered, 2: registering, 3: registered, 4: unregistering.
     */
    public int registerState;
    /**
     * Receives and sends MESSAGE requests. The constructor registers it with the stack as the
     * listener for MESSAGE, and shutdown removes it.
     */
    public NewsDialog messageDialog;

    public NotifierDialog notifyDialog;

    /**
     * The same MethodId instance is used to add the dialog as a listener in the constructor and to
     * remove it in shutdown.
     */
    private MethodId messageMethod;

    /**
     * Key under which notifyDialog is registered for NOTIFY. subscribeMwi rebinds NOTIFY with
     * fresh MethodId objects instead of this one.
     */
    private MethodId notifyMethod;

    /**
     * ResultCallback completion hook; nothing to do here.
     */
    @Override
    public void onFinish() {

    }

    /**
     * Shutdown the UA.
     */
    public void shutdown() {

        // Detaching the MESSAGE and NOTIFY listeners first stops new incoming requests from
        // reaching this UA while it is torn down.
        stack.removeMethodListener(notifyMethod);
        stack.removeMethodListener(messageMethod);
        // Terminate any transactions started by the User Agent.
        if (regTransaction != null) {
            regTransaction.terminate();
        }

        // Clears the registered flag kept in SipEvents under this callId. The transaction was
        // already terminated, so no later success callback sets it back.
        SipEvents.setRegistered(callId, false);
        stack.setStackListener(null);
        stack.setErrorListener(null);

        // resetSubscription runs while listener is still set, so the app still receives
        // onSubscribeEnded before the reference is dropped.
        resetSubscription();
        listener = null;

        if (handler != null) {
            // Drops queued registers, messages and any pending keepalive check before the thread
            // quits, so none of them run against a stopped stack.
            handler.removeCallbacksAndMessages(null);
        }

        if (handlerThread != null) {
            // With handler set to null afterwards, sendMessage returns -1 and scheduleRegister
            // does nothing.
            handlerThread.quit();
            handlerThread = null;
            handler = null;
        }
    }

    /**
     * Binds this UA to the stack as both stack listener and error listener, so transport errors
     * reach onTransportError. It also builds the From and To addresses from the given strings.
     */
    private void init(SipStack stack2, String myUserId, String registrarAddress, SipUaListener ua) {
        listener = ua;
        stack = stack2;
        stack.setErrorListener(this);
        stack.setStackListener(this);

        transport = stack.getTransport();
        fromAddress = new RtspHeader(myUserId);
        toAddress = new RtspHeader(registrarAddress);
        expires = SipConstants.DEFAULT_EXPIRES;

        // initialize settings for authorization
        callId = null;
        // The constructor overwrites callId, realm and password right after this. nonce, qop and
        // the retry count start cleared, so the first REGISTER goes out without an Authorization
        // header.
        realm = null;
        password = null;
        nonce = null;
        qop = null;
        authRetryCount = 0;
    }

    /**
     * Checks if is registered.
     *
     * @return true, if is registered
     */
    public boolean isRegistered() {
        // Only state 3 counts. A REGISTER that is still pending (state 2) or an un-REGISTER in
        // progress (state 4) both report false.
        return registerState == 3;
    }

    public boolean isRegistering() {
        return registerState == 2;
    }
    /**
     * The SIP transport.
     */
    Transport transport;

    /**
     * The FROM address for UA
     */
    RtspHeader fromAddress;

    /**
     * The TO address for UA
     */
    RtspHeader toAddress;

    /**
     * Used as the digest username, as the key for SipEvents.setRegistered and as the device ID in
     * command replies.
     */
    public String callId;

    /**
     * Expiration
     */
    int expires;

    /**
     * The authorization tuple to use when registering
     */
    String realm;
    String password;
    /**
     * Only set from the next-nonce of a successful REGISTER. While it is non-null, doRegister adds
     * an Authorization header to every REGISTER before any challenge arrives.
     */
    String nonce;
    /**
     * Either "auth" or null. It is set when a challenge offers any qop options and reused for the
     * pre-filled Authorization in doRegister.
     */
    String qop;

    /**
     * Number of times we've tried to authenticate
     */
    int authRetryCount;
    /**
     * Reference to the SIP stack.
     */
    SipStack stack;

    /**
     * remoteUser and deviceId are passed unchanged into every REGISTER built by doRegister.
     */
    String remoteUser;
    String deviceId;

    /**
     * Chooses the state a timed-out REGISTER lands in outside the registering state: 0 with
     * onRegisterError when true and airplane mode is off, otherwise 1 with onRegisterResult.
     */
    Boolean offlineRetry;

    /**
     * Reference to the UA listener.
     */
    SipUaListener listener;

    /**
     * Reference to the current register transaction.
     */
    private ClientTransaction regTransaction;
    private final String logTag = "YL-UA-REG";

    /**
     * Its contact becomes the Contact of REGISTER and SUBSCRIBE requests. Its realm is overwritten
     * whenever a 401 or 407 challenge supplies one.
     */
    SipAccount account;
    /**
     * Constructor that specifies the local userId and the registrar.
     *
     * @param ss       the stack using this UA
     * @param myUserId the user id to use for this UA. From header.
     * @param registrarAddress the registrar address. To header
     * @param ruaListener UA callback listener
     */
    public SipUserAgent(final SipStack ss, String myUserId, String registrarAddress, String callId, String realm,
                        String password, SipUaListener ruaListener, SipAccount account, String remoteUser, String deviceId, Boolean offlineRetry) {
        super();

        // init must run first because it resets realm and password. The assignments that follow
        // would otherwise be cleared.
        init(ss, myUserId, registrarAddress, ruaListener);

        this.callId = callId;
        this.realm = realm;
        this.password = password;
        this.account = account;

        this.remoteUser = remoteUser;
        this.deviceId = deviceId;

        this.offlineRetry = offlineRetry;

        // Both dialogs are null on a new instance, so these blocks always create the dialogs and
        // their MethodId keys before they are registered with the stack below.
        if (messageDialog == null) {
            messageDialog = new NewsDialog(ss, MESSAGE, this);
            messageMethod = new MethodId(MESSAGE);
        }
        if (notifyDialog == null) {
            notifyDialog = new NotifierDialog(ss, this);
            notifyMethod = new MethodId(NOTIFY);
        }

        ss.addMethodListener(notifyMethod, notifyDialog);
        ss.addMethodListener(messageMethod, messageDialog);
        // The handler thread starts last. No REGISTER is sent until scheduleRegister or unregister
        // posts MSG_REGISTER to it.
        initHandler();
    }

    /**
     * Send REGISTER message with specified duration. If duration is 0, this is
     * an un-REGISTER and will send the REGISTER with an Expires of 0.
     *
     * @param duration
     * @return false if in middle of a registering process.
     */
    private boolean doRegister(int duration) {
        // Each register or un-register attempt gets a fresh budget of three authentication retries
        // in resendWithAuth.
        authRetryCount = 0;
        if (duration > 0) {
            // A register requested during an un-REGISTER cancels the un-REGISTER. onTransTimeout
            // then moves the state to 0 or 1 according to offlineRetry and airplane mode, so the
            // check below lets the new REGISTER through. If regTransaction is null, onTransTimeout
            // returns at once, the state stays 4 and this call returns false.
            if (this.registerState == 4) {
                if (regTransaction != null) {
                    regTransaction.terminate();
                }
                onTransTimeout(regTransaction);}
            // Another REGISTER already in flight (state 2) makes this return false. Already
            // registered (state 3) returns true without sending anything.
            if (this.registerState != 1 && this.registerState != 3 && this.registerState != 0) {
                return false;
            }
            if (this.registerState == 3) {
                return true;
            }
            // Stored so scheduleRegister can reuse this duration as arg1 for later
            // re-registrations.
            this.expires = duration;
            this.registerState = 2;
        } else {
            com.zenlalio.mrec.ysip.sip.sipua.ui.Receiver.setAlarm(0, LoopAlarm.class);
            // An un-register during a pending REGISTER aborts it. onTransTimeout sees state 2,
            // sets state 0 and reports "Timeout" through onRegisterError, and the un-REGISTER then
            // proceeds from state 0.
            if (this.registerState == 2) {
                if (regTransaction != null) {
                    regTransaction.terminate();
                }
                onTransTimeout(regTransaction);}

            // Un-REGISTER is only sent from registered (3) or idle (0). From state 1 it returns
            // false without sending.
            if (this.registerState != 3 && this.registerState != 0) {
                return false;
            }
            this.registerState = 4;
            duration = 0;
        }

        // The Expires value carries the duration, so an un-REGISTER goes out with "Expires: 0".
        RtspResponse req = MessageFactory.createRegisterRequest(stack, fromAddress, fromAddress,
                new RtspHeader(account.contact), remoteUser, deviceId);
        req.setExpiresHeader(new ExpiresHeader("" + duration));
        // With a nonce from an earlier success, the digest response is computed ahead of time over
        // method REGISTER, the request URI and password, with callId as the username.
        if (nonce != null) {
            AuthorizationHeader authHeader = new AuthorizationHeader("Digest");
            authHeader.setUsername(callId);
            authHeader.setRealm(realm);
            authHeader.setNonce(nonce);
            authHeader.setUri(req.getRequestLine().getUri().toString());
            authHeader.setQop(qop);

            DigestAuthentication authentication = new DigestAuthentication("REGISTER", authHeader, /* entityBody */
                    null, password);
            authHeader.setResponse(authentication.getResponse());
            req.setAuthorizationHeader(authHeader);
        }

        // cleared before the request goes out, so that an answer that comes at once stays
        SipEvents.setRegistered(callId, false);
        // Replaces any earlier transaction, so all transaction callbacks and later terminate calls
        // act on this one.
        regTransaction = new ClientTransaction(stack, req, this, 8000);
        regTransaction.request();

        return true;
    }


    public boolean unregister() {
        // The subscription is dropped and the registered flag cleared right away, before the
        // un-REGISTER runs on the handler thread.
        resetSubscription();
        SipEvents.setRegistered(callId, false);
        if (handler != null) {
            // Removing pending MSG_REGISTER first keeps a queued re-register from running after
            // the un-REGISTER. arg1 of 0 makes doRegister take its un-register branch. The return
            // value is always true, even when no handler exists.
            handler.removeMessages(MSG_REGISTER);
            Message m = Message.obtain();
            m.what = MSG_REGISTER;
            m.arg1 = 0;
            handler.sendMessage(m);
        }

        return true;
    }

    /**
     * Resets the subscription. Called when the UA reregisters.
     */
    public void resetSubscription() {
        // Wakes the renewal thread started in onSubscriptionSuccess, which is waiting on this
        // dialog. That thread then clears mwiPending and calls resubscribe.
        if (mwiDialog != null) {
            synchronized ( mwiDialog) {
                mwiDialog.notify();
            }
        }
        this. mwiDialog = null;
        if (listener != null) {
            // Reported with subscribed false, 0 and a null reason even if no subscription was
            // active.
            listener.onSubscribeEnded(this, false, 0, null);
        }
    }

    /**
     * Posts a REGISTER with the last stored expires, immediately for seconds <= 0. Otherwise it is
     * delayed, so 30 gives 30000 ms. If a MSG_REGISTER is already queued, no second one is added
     * and the earlier timing stands. The return value is always true.
     */
    boolean scheduleRegister(int seconds) {
        if (handler != null) {
            if (handler.hasMessages(MSG_REGISTER)) {
                return true;
            }
            Message m = Message.obtain();
            m.what = MSG_REGISTER;
            m.arg1 = expires;

            if (seconds <= 0) {
                handler.sendMessage(m);
            } else {
                handler.sendMessageDelayed(m, seconds * 1000L);
            }
        }
        return true;
    }

    // msg sub section

    SubscriberDialog mwiDialog;
    /**
     * The last SUBSCRIBE built, kept so a renewal can resend it with a higher CSeq.
     */
    RtspResponse mwiRequest;
    /**
     * True while a renewal thread is waiting, so further success callbacks don't start a second
     * one.
     */
    boolean mwiPending = false;
    /**
     * Counts authenticated retries of a failed SUBSCRIBE, at most three. The renewal thread resets
     * it to 0.
     */
    int     mwiRetryCount;
    /**
     * Expires value in seconds placed on every SUBSCRIBE, and the default renewal delay when a
     * success response lacks an Expires header.
     */
    public final int subscribeExpires =  184000;

    /**
     * Every call builds a new SubscriberDialog for "message-summary" events and makes it the
     * NOTIFY listener in place of the previous one. The old dialog is notified first so its
     * renewal wait ends.
     */
    RtspResponse subscribeMwi(boolean renew) {
        if (mwiDialog != null) {
            synchronized (mwiDialog) {
                mwiDialog.notify();
            }
        }
        mwiDialog = new SubscriberDialog(stack, "message-summary", "", this);
        stack.removeMethodListener(new MethodId(NOTIFY));
        stack.addMethodListener(new MethodId(NOTIFY), mwiDialog);

        RtspResponse  mwiRequest;
        if (renew) {
            // Renewal resends the stored request with its CSeq raised by one. Otherwise a new
            // SUBSCRIBE is built from fromAddress, the account contact and the new dialog's event
            // and ID.
            mwiRequest = this.mwiRequest;
            mwiRequest.setCSeqHeader(mwiRequest.getCSeqHeader().incSequenceNumber());
        } else {
            mwiRequest = MessageFactory.createSubscribeRequest(stack, fromAddress.getUrl(), fromAddress, fromAddress, new RtspHeader(account.contact),
                    mwiDialog.getEvent(), mwiDialog.getId(), null, null);
        }
        ExpiresHeader expires = new ExpiresHeader(subscribeExpires);
        mwiRequest.setExpiresHeader(expires);
        AcceptHeader accept = new AcceptHeader("application/simple-message-summary");
        mwiRequest.setAcceptHeader(accept);

        // Saves the request for the next renewal.
        this.mwiRequest = mwiRequest;
        return mwiRequest;
    }

    /**
     * Last MESSAGE built. newMessageRequest reuses it when renew is true.
     */
    RtspResponse messageRequest;

    public RtspResponse newMessageRequest (boolean renew, String msg, String toUser, String idCallId) {
        RtspResponse req;
        if (renew) {
            req = messageRequest;
            req.setCSeqHeader(req.getCSeqHeader().incSequenceNumber());
        } else {
            RtspHeader to = toUser == null ? fromAddress : new RtspHeader("<sip:"+toUser+"@"+realm+">");
            String contentType = "Application/MANSCDP+xml";

            // Bodies are sent as MANSCDP XML; idCallId is passed on as the request's Call-ID
            // value.
            req = MessageFactory.createMessageRequest(stack, to, fromAddress, idCallId, contentType, msg);
            messageRequest = req;
        }
        return req;
    }

    // subscription accepted: re-subscribe once the granted expiry has passed
    @Override
    public void onSubscriptionSuccess(final SubscriberDialog dialog, int respCode, String reason, RtspResponse resp) {

        // No renewal is scheduled unless registered, and none while another renewal thread is
        // already waiting.
        if (!isRegistered()) {
            return;
        } else if (mwiPending) {
            return;
        }
        this.mwiPending = true;
        // The server's granted Expires wins over subscribeExpires, so Expires 3600 means a wait of
        // 3,600,000 ms. An Expires of 0 schedules nothing and clears the pending flag.
        int timeout = this.subscribeExpires;
        if (resp.hasExpiresHeader()) {
            timeout = resp.getExpiresHeader().getDeltaSeconds();
            if (timeout == 0) {
                // don't reschedule ...
                this.mwiPending = false;
                return;
            }
        }

        final int toutFin = timeout;
        // The current mwiDialog is preferred, so the notify calls in resetSubscription and
        // subscribeMwi wake this same monitor.
        final SubscriberDialog waitDialog = mwiDialog != null ? mwiDialog : dialog;
        new  Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (waitDialog) {
                        // Ends either after the full expiry or early when another thread calls
                        // notify on the dialog. Both cases lead to the same renewal steps.
                        waitDialog.wait(toutFin*1000);
                    }
                    mwiPending = false;
                    mwiRetryCount = 0;
                    resubscribe();
                } catch (Exception ex) {
                    Log.w(logTag, "subscription renewal wait failed", ex);
                    mwiPending = false;
                }}
        }).start();

    }
    /**
     * Subscription failed: retry with authentication or terminate.
     */
    @Override
    public void onSubscriptionFailure(SubscriberDialog dialog, int respCode, String reason, RtspResponse resp) {
        RtspResponse request;
        // Always builds a fresh SUBSCRIBE with a new dialog. retryAuth then adds credentials for
        // 401 or 407 before the retry count is checked.
        request = subscribeMwi(false);

        // A retry is sent only when credentials were added and fewer than three retries were made.
        // Any other status code, or a fourth failure, ends the subscription.
        if (retryAuth(respCode, resp, request) && this.mwiRetryCount < 3) {
            ++mwiRetryCount;
            mwiDialog.subscribe(request);
        } else {
            // remove the dialog and pass this to the app
            terminateSubscribe();
        }
    }

    @Override
    public void onSubscriptionTerminated(SubscriberDialog dialog) {
        terminateSubscribe();
    }

    void terminateSubscribe() {
    }

    public void resubscribe() {
    }

    /**
     * Subscribe/ dialog callback indicating we need to re-subscribe the event
     */
    @Override
    public void onSubscriptionExpired(SubscriberDialog dialog) {
        // Clearing the pending flag lets the next success callback schedule a new renewal.
        mwiPending = false;
        resubscribe();
    }

    @Override
    public void onNotify(SubscriberDialog dialog
            , RtspHeader to, RtspHeader from
            , RtspHeader contact
            , String subscriptionState, String terminationReason
            , String displayName, RtspResponse req) {
        // When the MWI_enabled preference is off the NOTIFY is ignored. It defaults to true when
        // unset.
        SharedPreferences userOptions = PreferenceManager.getDefaultSharedPreferences(Receiver.context);

        if (!userOptions.getBoolean("MWI_enabled", true)) {
            return;
        }
    }

    public final static String MESSAGE = "MESSAGE";
    public final static String NOTIFY = "NOTIFY";

    /**
     * what codes for the handler in initHandler. MSG_KEEPA_LIVE_ACK is the 15-second check that
     * follows a keepalive.
     */
    public final static int MSG_REGISTER = 0x30;
    public final static int MSG_KEEPA_LIVE =  0x10;
    public final static int MSG_KEEPA_LIVE_ACK =  0x20;
    public final static int MSG_MESSAGE_POST = 0x100;
    /**
     * Used for LocationInfo messages. Sending one removes any still-queued earlier one.
     */
    public final static int MSG_MESSAGE_POST_DELAY = 1;

    /**
     * Process ok response for REGISTER transaction
     */
    @Override
    public void onTransSuccessResponse(ClientTransaction tran, RtspResponse response) {
        // Only REGISTER transactions change registration state. Other methods fall through to the
        // terminate step below.
        if (tran.getTransactionMethod().equals("REGISTER")) {
            //检查nonce
            if (response.hasAuthenticationInfoHeader() == true) {
                // The next-nonce from Authentication-Info is saved so the next REGISTER is signed
                // without waiting for a challenge.
                nonce = response.getAuthenticationInfoHeader().getNextNonce();
            }

            StatusLine line = response.getStatusLine();
            String reason = line.getCode() + " " + line.getReason();
            // Local value that shadows the field. It is the Expires header if present, otherwise
            // the smallest positive Contact expires below the default. For example, with a default
            // above 600 and contacts of 600 and 300, the result is 300.
            int expires = SipConstants.DEFAULT_EXPIRES;
            // Look for the expiration time in the expires header, then in the contact headers.
            if (response.hasExpiresHeader()) {
                expires = response.getExpiresHeader().getDeltaSeconds();
            } else if (response.hasContactHeader()) {
                Vector<Header> vector = response.getContacts().getHeaders();
                for (int i = 0; i < vector.size(); i++) {
                    ContactHeader contactHeader = new ContactHeader(vector.elementAt(i));
                    int nExpires = contactHeader.getExpires();
                    // earliest time to expire
                    if (nExpires > 0 && (expires == 0 || nExpires < expires)) {
                        expires = nExpires;
                    }
                }
            }
            // Only a pending REGISTER becomes registered and schedules the re-register. A success
            // in any other state, such as the answer to an un-REGISTER in state 4, leaves the UA
            // in state 1.
            if (registerState == 2) {
                registerState = 3;
                SipEvents.setRegistered(callId, true);
                if (listener != null) {
                    listener.onRegisterResult(this, fromAddress, toAddress, reason);
                    // The re-register is scheduled only when a listener is attached.
                    com.zenlalio.mrec.ysip.sip.sipua.ui.Receiver.scheduleReRegister(expires);
                }
            } else {
                SipEvents.setRegistered(callId, false);
                registerState = 1;
                if (listener != null) {
                    listener.onRegisterResult(this, fromAddress, toAddress, reason);
                }
            }
        }
        // regTransaction is terminated after every success response passed to this method,
        // whatever its method.
        if (regTransaction != null) {
            regTransaction.terminate();
        }
    }

    /**
     * Process error response for REGISTER transaction
     */
    @Override
    public void onTransFailureResponse(ClientTransaction tran, RtspResponse response) {
        if (tran.getTransactionMethod().equals("REGISTER")) {

            StatusLine line = response.getStatusLine();
            int statusCode = line.getCode();
            // When a challenge is answered, a new transaction is already running and nothing is
            // reported. The state stays 2 or 4.
            if (resendWithAuth(tran, response, statusCode)) {

            } else {
                // Launch a registration error event.
                String errString = statusCode + " " + line.getReason();
                // A failed REGISTER is reported as an error. A failure in any other state, such as
                // a refused un-REGISTER, is reported through onRegisterResult. Both cases leave
                // state 1, and SipEvents is not touched here.
                if (this.registerState == 2) { // if registering
                    registerState = 1;
                    if (listener != null) {
                        listener.onRegisterError(this, fromAddress, toAddress, errString);
                    }
                } else {
                    registerState = 1;
                    if (listener != null) {
                        listener.onRegisterResult(this, fromAddress, toAddress, errString);
                    }
                }
            }
        }
    }
    private boolean applyProxyAuth(RtspResponse resp, RtspResponse req) {
        if (resp.hasProxyAuthenticateHeader()) {
            ProxyAuthenticateHeader pauth = resp.getProxyAuthenticateHeader();
            // A challenge with an empty realm is not answered. The realm is copied into the
            // account and is later used for MESSAGE targets in newMessageRequest.
            if (pauth.getRealm().length() > 0) {
                realm = resp.getProxyAuthenticateHeader().getRealm();
                account.realm = realm;
                ProxyAuthenticateHeader authHeader = resp.getProxyAuthenticateHeader();
                // Any qop options in the challenge select "auth". Otherwise the digest is computed
                // without qop.
                qop = authHeader.getQopOptions() != null ? "auth" : null;
                DigestAuthentication auth = new DigestAuthentication(req.getMethod(), // method
                        req.getRequestLine().getUri().toString(), // uriString
                        authHeader, qop,
                        /* entityBody */null, callId, password);
                // Proxy challenges get a Proxy-Authorization header, and 401 challenges in
                // applyWwwAuth get an Authorization header. Both use callId as the username and
                // the request's own method and URI.
                req.setProxyAuthorizationHeader(auth.getProxyAuthorizationHeader());
                return true;
            }
        }
        return false;
    }

    private boolean applyWwwAuth(RtspResponse resp, RtspResponse req) {
        if (resp.hasWwwAuthenticateHeader()) {
            WwwAuthenticateHeader pauth = resp.getWwwAuthenticateHeader();
            if (pauth.getRealm().length() > 0) {
                realm = resp.getWwwAuthenticateHeader().getRealm();
                account.realm = realm;
                WwwAuthenticateHeader authHeader =  resp.getWwwAuthenticateHeader();
                qop = authHeader.getQopOptions() != null ? "auth" : null;

                DigestAuthentication auth = new DigestAuthentication(req.getMethod(), // method
                        req.getRequestLine().getUri().toString(), // uriString
                        authHeader, qop, /* entityBody */null, callId, password);
                req.setAuthorizationHeader(auth.getAuthorizationHeader());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when credentials were added: 401 with a WWW-Authenticate realm or 407 with
     * a Proxy-Authenticate realm. Every other status returns false.
     */
    private boolean retryAuth(int statusCode, RtspResponse resp, RtspResponse req) {
        switch (statusCode) {
            case 401:
                return applyWwwAuth(resp, req);
            case 407:
                return applyProxyAuth(resp, req);
        }
        return false;
    }

    private boolean resendWithAuth(ClientTransaction tran, RtspResponse resp, int statusCode) {
        // authRetryCount is reset by each doRegister, so a REGISTER is re-sent with credentials at
        // most three times. A fourth challenge is reported as a failure.
        if (authRetryCount < 3) {
            ++authRetryCount;
            RtspResponse req = tran.getRequestMessage();
            // The higher CSeq and a fresh Via branch make the re-sent request a new transaction
            // rather than a retransmission of the challenged one.
            req.setCSeqHeader(
                    req.getCSeqHeader().incSequenceNumber()); // increments the cseq number
            ViaHeader cseq =  req.getViaHeader();
            String seqNo = SipStack.newBranch();
            cseq.setBranch(seqNo);
            /*
             * Remove the topmost via header; the modified one is added back below.
             */
            req.removeViaHeader();

            req.addViaHeader(cseq);
            boolean success = retryAuth(statusCode, resp, req);

            if (success) {
                // Becomes the new regTransaction, so later callbacks and terminate calls refer to
                // it.
                regTransaction = new ClientTransaction(stack, req, this, 30 * 1000);
                regTransaction.request();
            }

            return success;
        }
        return false;
    }

    /**
     * No response received for REGISTER.
     */
    @Override
    public void onTransTimeout(ClientTransaction tran) {
        // doRegister may pass a null regTransaction when it aborts a register step.
        if (tran == null) {
            return;
        }
        if (tran.getTransactionMethod().equals("REGISTER")) {
            // A timeout after registration succeeded leaves the state and queued work untouched.
            if (registerState == 3) { // if previously registered
                return;
            }
            SipEvents.setRegistered(callId, false);

            // Clears every queued register, message and keepalive check on the handler, not only
            // REGISTER work.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            // A timed-out REGISTER goes idle (0) with an error. Other states use offlineRetry and
            // the airplane-mode setting: with retry on and airplane mode off the state is 0 and an
            // error is raised, otherwise the state is 1 and a plain result is reported.
            if (registerState == 2) { // if registering
                registerState = 0;
                if (listener != null) {
                    listener.onRegisterError(this, fromAddress, toAddress, "Timeout");
                }
            } else {
                if (this.offlineRetry && Settings.System.getInt(com.zenlalio.mrec.ysip.sip.sipua.ui.Receiver.context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) == 0) {
                    registerState = 0;
                    if (listener != null) {
                        listener.onRegisterError(this, fromAddress, toAddress, "Timeout");
                    }
                } else {
                    registerState = 1;
                    if (listener != null) {
                        listener.onRegisterResult(this, fromAddress, toAddress, "Timeout");
                    }
                }
            }
        }
    }

    @Override
    public void onNewsFailure(NewsDialog dialog, int code, String reason, RtspResponse resp) {
        // A failure response whose Call-ID matches the pending keepalive marks it acknowledged, so
        // the MSG_KEEPA_LIVE_ACK check does not report a timeout.
        String callId = resp.getCallIdHeader().getCallId();
        if (callId.equalsIgnoreCase(keepAliveCallId)) {
            keepAliveAcked = true;
        }
    }

    @Override
    public void onNotifierFailure(NotifierDialog dialog, int statusCode, String reason, RtspResponse response) {

    }

    @Override
    public void onNotifierResponse(NotifierDialog dialog, int statusCode, String reason, RtspResponse response) {

    }

    /**
     * Written in sendMessage by the caller and read and cleared on the handler thread and in
     * onNewsFailure. volatile makes the change seen across threads.
     */
    private volatile String  keepAliveCallId = null;

    /**
     * Within this class it is set true only by onNewsFailure, and it is reset to false by
     * sendMessage and by the check message.
     */
    private boolean keepAliveAcked = false;

    @Override
    public void onNewsTerminated(NewsDialog dialog) {

    }

    @Override
    public void onSubscribe(NotifierDialog dialog, RtspHeader source, RtspHeader target, String eventType, String eventId, RtspResponse request) {

    }

    @Override
    public void onNotifierTerminated(NotifierDialog dialog) {
    }

    @Override
    public void onNewsTransactionFailure(ClientTransaction tran, int statusCode, String reason, RtspResponse response) {
    }

    @Override
    public void onTransProvisionalResponse(ClientTransaction tran, RtspResponse response) {
    }

    /**
     * Returns -1 without queuing when there is no dialog, the UA is not registered (state 3), the
     * handler thread is gone or the text is null. Otherwise it returns 0 and the request is sent
     * later on the handler thread.
     */
    public synchronized int sendMessage(String mess, String to_number, String to_callid) {
        if (messageDialog == null) {
            Log.w(logTag, "sendmsg dialog== null");
            return -1;
        }
        if (registerState != 3) {
            Log.w(logTag, "pls regist first.");
            return -1;
        }
        if (handler == null) {
            Log.w(logTag, "msghandler = null!");
            return -1;
        }
        if (mess == null) {
            return -1;
        }
        RtspResponse request = newMessageRequest(false, mess,to_number, to_callid);

        Message m = Message.obtain();
        m.obj = request;
        // A keepalive is any text containing "keepalive" in any case. Earlier pending keepalives
        // and checks are removed so only one 15-second acknowledgement check is active. The
        // Call-ID is recorded so a reply can be matched.
        if (mess.toLowerCase().contains("keepalive")) {
            int msgType = MSG_KEEPA_LIVE;
            Log.w(logTag, "send keepalive msg");
            m.what = msgType;

            handler.removeMessages(MSG_KEEPA_LIVE);
            handler.removeMessages(MSG_KEEPA_LIVE_ACK);

            handler.sendEmptyMessageDelayed(MSG_KEEPA_LIVE_ACK, 15 * 1000);
            this.keepAliveAcked =  false;
            keepAliveCallId = request.getCallIdHeader().getCallId();
        } else if (mess.contains("LocationInfo")) {
            // Only the latest queued LocationInfo is sent. The match on "LocationInfo" is
            // case-sensitive.
            handler.removeMessages(MSG_MESSAGE_POST_DELAY);
            m.what = MSG_MESSAGE_POST_DELAY;
        } else {
            int msgType = MSG_MESSAGE_POST;
            m.what = msgType;
        }
        // Messages run in posting order on the handler thread, after any REGISTER queued before
        // them.
        handler.sendMessage(m);
        return 0;
    }
    private HandlerThread handlerThread;
    private Handler handler;

    private void initHandler() {
        // All registration and outgoing MESSAGE work runs one at a time on this thread, so
        // doRegister never runs twice at once.
        handlerThread = new HandlerThread("YL-SipEngHandler");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.w(logTag, "handle msg:" + msg.what + " msg.arg1="+msg.arg1);
                switch (msg.what) {
                    case MSG_REGISTER:
                        doRegister(msg.arg1);
                        break;
                    case MSG_MESSAGE_POST_DELAY:
                    case MSG_KEEPA_LIVE:
                    case MSG_MESSAGE_POST:
                        // Registration is checked again at send time, so messages queued before a
                        // registration loss are dropped silently.
                        if (isRegistered() && messageDialog != null) {
                            messageDialog.sendNews((RtspResponse) msg.obj);
                        }
                        break;

                    case MSG_KEEPA_LIVE_ACK:
                        // The flag is read and then both keepalive fields are cleared. Without an
                        // acknowledgement within 15 seconds the UA is marked unregistered (state
                        // 0) and reports a "Timeout" error.
                        boolean ack = keepAliveAcked;
                        keepAliveCallId = null;
                        keepAliveAcked = false;
                        if (!ack) {
                            SipEvents.setRegistered(callId, false);
                            registerState = 0;
                            if (listener != null) {
                                listener.onRegisterError(SipUserAgent.this, fromAddress, toAddress, "Timeout");
                            }
                        }
                        break;
                }
            }

        };
    }

    @Override
    public void onTransportError(Exception ex) {
        // After a transport error the UA goes idle (state 0), drops all queued work and reports
        // "TransException" to the listener.
        if (regTransaction != null) {
            regTransaction.terminate();
        }

        SipEvents.setRegistered(callId, false);
        registerState = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (listener != null) {
            listener.onRegisterError(this, fromAddress, toAddress, "TransException");
        }
    }

    /**
     * onResponse and onError are the ResultCallback hooks; both only log.
     */
    @Override
    public void onResponse(String response) {
        Log.e("YL-TEST","onResponse:" + response);
    }

    @Override
    public void onError(Request request, Exception e) {
        Log.e("YL-TEST","onErr:" + e.toString());

    }

    @Override
    public void onNewsRequest(RtspResponse req) {
        // Acknowledge the incoming request with 200 OK.
        RtspResponse response = MessageFactory.createResponse(req, 200, "OK", null);
        // Every incoming MESSAGE is answered with 200 OK before its body is parsed, including
        // bodies that fail to parse.
        stack.sendMessage(response);

        String result = null;
        String content = req.getBody();

        // A null result means the body is not a recognized command. It is then checked for a
        // MsgServer or RecordServer address below.
        BaseCmd baseCmd = CmdParser.parse(content);
        if (baseCmd != null) {
            switch (baseCmd.getTag()) {
                // Commands handled with SipEvents.onCommand forward their tag and reply with a
                // DeviceControl result of "OK". TELEBOOT, SET_GUARD, RESET_GUARD and ALARM reply
                // "OK" without forwarding.
                case C_START_RECORD: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_STOP_RECORD: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_REBOOT: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_TELEBOOT: {

                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_SOS: {

                    ContactDetail cmd = (ContactDetail) baseCmd;

                    // SOS passes the phone and remark joined by "##", for example "123##note",
                    // with the code 101. SOS and GROUPS send no reply.
                    SipEvents.onSos(cmd.phone + "##" + cmd.remark, cmd.alias, cmd.company, cmd.title, 101);

                }
                break;

                case C_GROUPS: {

                    DeviceGroup cmd = (DeviceGroup) baseCmd;

                    SipEvents.onGroups(cmd.getName(), cmd.getTitle(), cmd.getType(), cmd.getRemark(), cmd.getItems());
                }
                break;

                case C_START_RECORD_AUDIO: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_STOP_RECORD_AUDIO: {
                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_TAKE_PICTURE: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_SHUTDOWN: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_SET_GUARD: {

                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_RESET_GUARD: {

                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_OUT_ELECTRIC_FENCE: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_SCREEN_LOCK: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_SCREEN_UNLOCK: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case S_OnlineStatus: {

                    List<EntryList.Entry> entries = ((EntryList) baseCmd).getEntries();
                    for (int i = 0; i < entries.size(); i++) {
                        boolean status = entries.get(i).enabled;
                    }
                    // The online-status entries are forwarded as they are, and no reply is sent.
                    SipEvents.onOnlineStatus(entries);
                }
                break;

                case C_ALARM: {

                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case Q_CATALOG: {

                    // The catalog reply always lists exactly one device, identified by callId.
                    result = new DeviceListMessage("Catalog", baseCmd.getSn(), callId)
                            .withDeviceNum("1")
                            .addDevice(callId, "IPC", "OK", "113.2498", "22.5637")
                            .toXmlString();
                }
                break;

                case Q_INFO: {

                    result = new DeviceInfoMessage("DeviceControl", baseCmd.getSn(), callId)
                            .withDeviceInfo("OK", "IPC", "Acme", "YL-T001")
                            .withFirmware("V1.0.0", "1", "1")
                            .toXmlString();
                }
                break;

                case Q_STATUS: {

                    // The status reply carries the current local time in the form
                    // 2024-01-31T08:05:09 as its time field.
                    result = new OnlineStatusMessage("DeviceControl", baseCmd.getSn(), callId)
                            .withOnlineStatus("OK", "ONLINE", "OK", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis())))
                            .toXmlString();
                }
                break;

                // Record-info queries, format errors and undefined or unknown commands leave
                // result null, so no reply is sent.
                case Q_RECORD_INFO: {

                }
                break;

                case C_Format_TFcard: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case C_Restore_Factory_settings: {

                    SipEvents.onCommand(baseCmd.getTag());
                    result = new DeviceControlMessage(baseCmd.getSn(), callId)
                            .withResult("OK")
                            .toXmlString();
                }
                break;

                case E_FORMAT_ERROR: {
                    Log.d(logTag, "E_FORMAT_ERROR");
                }
                break;

                case E_UNDEFINED: {
                    Log.d(logTag, "E_UNDEFINED");
                }
                break;

                default: {
                    Log.d(logTag, "unknown msg");
                }
                break;
            }

            if (result != null) {
                Log.e(logTag, "result-->" + result);
                // The reply goes through sendMessage addressed to callId at the current realm. It
                // is dropped with -1 if the UA is not registered at that moment.
                sendMessage(result, callId, null);
            }

        } else {

            // Only bodies mentioning MsgServer or RecordServer and containing "url" are parsed for
            // a server address.
            if ((content.contains("MsgServer") || content.contains("RecordServer")) && content.contains("url")) {

                String url_content = null;
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser parser = factory.newPullParser();
                    // Holds the most recent text event. When a url end tag is reached, that text
                    // becomes the address, so <url>h:1</url> yields "h:1". If there is no url end
                    // tag, null is forwarded.
                    String tagname = "";
                    parser.setInput(new StringReader(content));
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.END_TAG) {
                            if (parser.getName().equals("CmdType")) {
                            } else if (parser.getName().equals("url")) {
                                url_content = tagname;
                            }
                        } else if (eventType == XmlPullParser.TEXT) {
                            tagname = parser.getText();
                        }
                        eventType = parser.next();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(logTag, "server url parse failed", e);
                    // A parse error forwards nothing.
                    return;
                }

                // When both names appear, the address is treated as the message server's.
                if (content.contains("MsgServer")) {

                    SipEvents.onMsgServerUrl(url_content);
                } else {

                    SipEvents.onRecordServerUrl(url_content);
                }

            }
        }
    }
}
