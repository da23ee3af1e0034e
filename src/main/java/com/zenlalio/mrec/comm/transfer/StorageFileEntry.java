/*
 * Holds one StorageFileInfo in a public, reassignable field.
 */
package com.zenlalio.mrec.comm.transfer;

import com.zenlalio.mrec.comm.StorageFileInfo;

public class StorageFileEntry {
    public StorageFileInfo storageInfo;

    public StorageFileEntry(StorageFileInfo info) {
        this.storageInfo = info;
    }
}
