package com.zenlalio.mrec.ysip.stack.sip.header;

/** The target handed to DialogListener.onDialogAccept; the code reads nothing from it. */
public class Target2 {
}
