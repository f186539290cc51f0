/*
 * A base for fragments whose subscriptions end with the fragment's view rather than with the
 * fragment.
 */
package com.valtabex.android.common.base

import android.support.v4.app.Fragment
import android.view.View
import com.valtabex.android.common.fitStatusBar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps the fragment's Rx subscriptions and disposes them with its view.
 */
open class BaseFragment : Fragment() {
    private val disposables = CompositeDisposable()

    /**
     * Throws if the fragment has no activity, so call it only while attached.
     */
    fun setStatusBar(view: View) = activity!!.fitStatusBar(view)

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroyView() {
        // clear, unlike dispose, keeps the container usable, so a view created later can add new
        // subscriptions.
        disposables.clear()
        super.onDestroyView()
    }
}
