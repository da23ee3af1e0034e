package com.zenlalio.mrec;

import static org.junit.Assert.assertEquals;

import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.database.ParamStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MrecAppTest {

    @Test
    public void startRestoresTheSavedServerHost() {
        ParamStore.getInstance().getParam().mFTPServerIP = "127.0.0.1:18093";
        ParamStore.getInstance().save();
        ParamStore.getInstance().getParam().mFTPServerIP = "";

        RuntimeEnvironment.getApplication().onCreate();

        assertEquals("http://127.0.0.1:18093?r=mobile/login&", ServerApi.loginUrl);
    }
}
