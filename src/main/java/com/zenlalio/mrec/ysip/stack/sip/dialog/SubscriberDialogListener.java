package com.zenlalio.mrec.ysip.stack.sip.dialog;

import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;

/** Events of a SubscriberDialog. */
public interface SubscriberDialogListener {

    void onSubscriptionSuccess(SubscriberDialog dialog, int code, String reason, RtspResponse response);

    void onSubscriptionFailure(SubscriberDialog dialog, int code, String reason, RtspResponse response);

    void onSubscriptionTerminated(SubscriberDialog dialog);

    /** The notifier ended the subscription because it expired (Subscription-State reason=timeout). */
    void onSubscriptionExpired(SubscriberDialog dialog);

    /** A NOTIFY arrived; it has been answered with 200 OK. */
    void onNotify(SubscriberDialog dialog, RtspHeader to, RtspHeader from, RtspHeader contact,
                  String subscriptionState, String terminationReason, String displayName, RtspResponse notify);
}
