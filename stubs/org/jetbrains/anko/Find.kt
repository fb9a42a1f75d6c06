// Stand-in for Anko Commons 0.10 `find` (org.jetbrains.anko, not served on Maven Central): only what the app calls.
package org.jetbrains.anko

import android.view.View

/** The child view with this id, as T (an error if it is missing). */
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
