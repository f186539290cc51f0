/*
 * Stand-in for the Anko library (not served by any registry): the members the app calls.
 */
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.view.View
import java.io.Serializable

/** Starts activity [T] with each pair as an extra of its Intent. */
inline fun <reified T : Any> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(intentFor<T>(this, params))

@PublishedApi
internal inline fun <reified T : Any> intentFor(context: Context, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, T::class.java)
    params.forEach { intent.putExtra(it.first, it.second as Serializable?) }
    return intent
}

/** Write-only: sets the view's background to the given resource. */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource is write-only")
    set(value) = setBackgroundResource(value)
