/*
 * Callback contract with one method, onRefresh, taking no arguments and returning nothing.
 */
package com.zenlalio.mrec.comm.service.cluster;

public interface ClusterListener {
    void onRefresh();
}
