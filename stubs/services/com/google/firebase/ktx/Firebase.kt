// Stand-in for Firebase's Kotlin entry point (a Google service that no registry here serves):
// only the object that the analytics extension hangs on.
package com.google.firebase.ktx

object Firebase
