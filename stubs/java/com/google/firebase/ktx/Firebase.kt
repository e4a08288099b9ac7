/*
 * Stand-in for the Firebase Kotlin entry object (com.google.firebase:firebase-common-ktx), which is not served
 * here. The products hang their extension properties on it.
 */
package com.google.firebase.ktx

object Firebase
