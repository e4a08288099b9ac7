/*
 * Stand-in for InstanceIdResult of Firebase Instance ID (com.google.firebase:firebase-iid), which is not served
 * here.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
