/*
 * Checks that the app's start lists a picture left in the snapshot folder by an earlier run: the
 * file is written first, then onCreate runs the scan, and the test polls the image list for up to
 * about ten seconds (500 rounds of 20 ms).
 */
package com.zenlalio.mrec;

import static org.junit.Assert.assertTrue;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.MediaCatalogueTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MrecAppTest {

    @Test
    public void startListsTheFilesOfAnEarlierRun() throws Exception {
        File picture = MediaCatalogueTest.newFile(Constants.getSnapDir(), ".JPG");

        // newFile has already waited out the scan of the runner's own start, so this second
        // onCreate is the one that must find the file.
        RuntimeEnvironment.getApplication().onCreate();

        // the scan runs on a thread of its own
        for (int i = 0; i < 500 && Constants.getImageFiles().stream().noneMatch(f -> f.getFilePath().equals(picture.getPath())); i++) {
            Thread.sleep(20);
        }
        assertTrue(Constants.getImageFiles().stream().anyMatch(f -> f.getFilePath().equals(picture.getPath())));
    }
}
