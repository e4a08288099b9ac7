/*
 * Stand-in for InstanceIdResult of Firebase Instance ID (com.google.firebase:firebase-iid), which needs
 * Google's servers; they can't be had here.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
