// Stand-in for the Firebase Kotlin entry object (com.google.firebase.ktx, not served): the receiver of the
// Firebase ktx extensions.
package com.google.firebase.ktx

object Firebase
