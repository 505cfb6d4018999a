// Stand-in for Firebase's Kotlin entry object (not served); an object, so the SDKs' extension properties
// (Firebase.performance, Firebase.analytics) attach to it.
package com.google.firebase.ktx

object Firebase
