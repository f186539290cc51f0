/*
 * Helpers shared by the screens: picture loading with Glide, posting on the default EventBus,
 * hiding the keyboard, a loading dialog per activity, and status-bar padding. The loading dialogs
 * sit in a module-level map keyed by activity, so each activity's show and hide calls work on the
 * same dialog.
 */
package com.valtabex.android.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.valtabex.android.common.event.EventMessage
import org.greenrobot.eventbus.EventBus
import java.util.WeakHashMap

fun loadImage(url: String?, imageView: ImageView) {
    Glide.with(imageView).load(url).into(imageView)
}

fun loadImage(url: String?, placeholder: Int, imageView: ImageView) {
    Glide.with(imageView).load(url).placeholder(placeholder).into(imageView)
}

/**
 * JvmName gives the extension another JVM name; otherwise it would compile to the same static
 * signature as loadImage(String, ImageView) above.
 */
@JvmName("loadImageInto")
fun String?.loadImage(imageView: ImageView) = loadImage(this, imageView)

fun postEvent(state: EventMessage.EventState, obj: Any?) {
    EventBus.getDefault().post(EventMessage(state, obj))
}

fun closeSoftKeyInput(activity: Activity) {
    // With nothing focused, the decor view still provides a window token to hide the keyboard
    // from.
    val view = activity.currentFocus ?: activity.window.decorView
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Weak keys let a finished activity and its dialog be collected even if loading(activity, false)
 * never ran.
 */
private val loadingDialogs = WeakHashMap<Activity, Dialog>()

/** Shows the activity's loading dialog, or dismisses it. */
fun loading(activity: Activity, show: Boolean) {
    if (show) {
        // Repeated shows reuse one dialog, so two shows followed by one hide leave nothing on
        // screen.
        loadingDialogs.getOrPut(activity) {
            Dialog(activity).apply {
                setContentView(ProgressBar(activity))
                setCancelable(false)
            }
        }.show()
    } else {
        // Removing the entry makes the next show build a new dialog; a hide with nothing shown
        // does nothing.
        loadingDialogs.remove(activity)?.dismiss()
    }
}

/** Lays the activity under a translucent status bar, padding [view] down by the bar's height. */
internal fun Activity.fitStatusBar(view: View) {
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier answers 0 when the system has no such dimen, and the padding is then left as
    // it is.
    if (id > 0) {
        // Adds to the current top padding, so two calls on one view pad it twice.
        view.setPadding(view.paddingLeft, view.paddingTop + resources.getDimensionPixelSize(id), view.paddingRight, view.paddingBottom)
    }
}
