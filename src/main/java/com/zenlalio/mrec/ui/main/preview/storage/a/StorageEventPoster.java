/*
 * Posts StorageEvent objects on the default EventBus for its subscribers, either a new unlabeled
 * event or one the caller supplies.
 */
package com.zenlalio.mrec.ui.main.preview.storage.a;

import com.zenlalio.mrec.ui.base.EventPoster;

import org.greenrobot.eventbus.EventBus;

public class StorageEventPoster extends EventPoster{

    public static void postDefaultEvent(){
        StorageEvent event = new StorageEvent();
        EventBus.getDefault().post(event);
    }
    
    public static void postEvent(StorageEvent event){
        EventBus.getDefault().post(event);
    }
}
