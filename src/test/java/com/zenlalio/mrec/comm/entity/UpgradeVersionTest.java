/*
 * Feeds one upgrade XML document to the shared UpgradeVersion instance through setData and checks
 * what it parses. The top-level version, Chinese text and date become the current entry. Each
 * version element under previous starts a history entry, kept in document order. An entry still
 * counts when it lacks some of its text or date elements.
 */
package com.zenlalio.mrec.comm.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upgrade info file fetched from the upgrade FTP. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeVersionTest {

    @Test
    public void readsCurrentVersionAndHistoryAndOffersNewerOnly() {
        UpgradeVersion info = UpgradeVersion.getInstance();
        info.setData("<upgrade><version v=\"1.3.0\"/><en>New</en><cn>新</cn><date>2024-05-01</date>"
                + "<previous><version v=\"1.2.0\"/><en>Old</en><cn>旧</cn><date>2024-01-01</date>"
                + "<version v=\"1.1.0\"/><en>Older</en></previous></upgrade>");

        assertEquals("1.3.0", info.mCurVersion);
        assertEquals("新", info.mCnContent);
        assertEquals("2024-05-01", info.mDate);
        assertEquals(2, info.mOldUgpradeList.size());
        assertEquals("1.2.0", info.mOldUgpradeList.get(0).version);
        assertEquals("旧", info.mOldUgpradeList.get(0).cnContent);
        assertEquals("1.1.0", info.mOldUgpradeList.get(1).version);
        assertEquals("Older", info.mOldUgpradeList.get(1).enContent);
        // With 1.3.0 current, 1.2.9 is offered an upgrade and an equal version is not, so only a
        // strictly lower version qualifies.
        assertTrue(info.checkVersion("1.2.9"));
        assertFalse(info.checkVersion("1.3.0"));
    }
}
