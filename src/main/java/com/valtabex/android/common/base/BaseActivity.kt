/*
 * A base for screens. Subscriptions given to addDisposable, and the EventBus registration that
 * registerEvent makes, both end in onDestroy. postEvent and setStatusBar pass through to the
 * shared helpers.
 */
package com.valtabex.android.common.base

import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.fitStatusBar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Keeps the screen's Rx subscriptions and its EventBus registration, and ends both on destroy.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Disposed on destroy, not cleared; a disposable added to it after that is disposed at once,
     * as CompositeDisposable does.
     */
    private val disposables = CompositeDisposable()

    fun setStatusBar(view: View) = fitStatusBar(view)

    /** Registers this screen's @Subscribe methods with EventBus. */
    fun registerEvent() {
        EventBus.getDefault().register(this)
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun postEvent(state: EventMessage.EventState, obj: Any?) = com.valtabex.android.common.postEvent(state, obj)

    fun loge(msg: String?) {
        // toString turns a null message into the text "null" instead of failing.
        Log.e(javaClass.simpleName, msg.toString())
    }

    override fun onDestroy() {
        disposables.dispose()
        // The check lets screens that never called registerEvent share this onDestroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
