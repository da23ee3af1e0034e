/*
 * Checks that IpAddress turns four octets into network-order bytes, an InetAddress and value
 * equality, and that an octet outside 0..255 throws UtilityException.
 */
package com.zenlalio.mrec.ysip.jstun.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IpAddressTest {

    @Test
    public void addressGivesNetworkOrderBytes() throws Exception {
        IpAddress address = new IpAddress(192, 168, 0, 200);
        assertArrayEquals(new byte[]{(byte) 192, (byte) 168, 0, (byte) 200}, address.toBytes());
        assertEquals("192.168.0.200", address.toInetAddress().getHostAddress());
        assertEquals(new IpAddress(192, 168, 0, 200), address);
    }

    @Test
    public void octetOutsideByteRangeIsRejected() {
        // One case per bound, 256 above and -1 below; reaching fail means the constructor accepted
        // the octets.
        for (int[] o : new int[][]{{256, 0, 0, 1}, {127, 0, 0, -1}}) {
            try {
                new IpAddress(o[0], o[1], o[2], o[3]);
                fail("accepted " + o[0] + "." + o[3]);
            } catch (UtilityException expected) {
            }
        }
    }
}
