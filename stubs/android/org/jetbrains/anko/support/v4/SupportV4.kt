/*
 * Stand-in for Anko's support-v4 module (not served by any registry): the members the app calls.
 */
package org.jetbrains.anko.support.v4

import android.support.v4.app.Fragment
import org.jetbrains.anko.intentFor

/** Starts activity [T] from the fragment's activity with each pair as an extra of its Intent. */
inline fun <reified T : Any> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(intentFor<T>(activity!!, params))

/** Runs [init] for the fragment's views. */
inline fun Fragment.UI(init: () -> Unit) = init()
