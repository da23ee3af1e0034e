/*
 * Keeps a session, a channel and a third resource together so they can be released at once; close
 * frees each non-null field in that order and then nulls it, so repeated calls do nothing more.
 */
package com.zenlalio.mrec.comm.transfer.ssh;

import com.jcraft.jsch.aj;
import com.jcraft.jsch.b;
import com.jcraft.jsch.h;

public class SshResources {
    h session;
    b channel;
    aj close;
    
    public void close() {
        if (session != null) {
            session.h();
            session.o();
            session = null;
        }
        if (channel != null) {
            channel.h();
            channel = null;
        }
        if (close != null) {
            close.a();
            close = null;
        }
    }
}
