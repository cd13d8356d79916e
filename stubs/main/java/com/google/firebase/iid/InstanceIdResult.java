/*
 * Stand-in for Firebase Instance ID's InstanceIdResult (no support-library-era Firebase is
 * served).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
