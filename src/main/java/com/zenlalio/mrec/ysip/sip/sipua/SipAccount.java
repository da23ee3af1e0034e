package com.zenlalio.mrec.ysip.sip.sipua;

/** The account a SipUserAgent registers: its Contact address and the realm the server names. */
public class SipAccount {
    public String contact;
    public String realm;
}
