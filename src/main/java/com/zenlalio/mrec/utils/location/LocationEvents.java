/*
 * Posts each location fix on the default EventBus, where subscribers receive it by its BDLocation
 * type.
 */
package com.zenlalio.mrec.utils.location;

import com.baidu.location.BDLocation;
import com.zenlalio.mrec.ui.base.EventPoster;

public class LocationEvents extends EventPoster {
    public static void postLocation(BDLocation location) {
        org.greenrobot.eventbus.EventBus.getDefault().post(location);
    }
}
