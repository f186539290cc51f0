/*
 * Opens a full-screen WebView on the url extra and puts that url in the action bar as the title.
 */
package com.valtabex.android.qiqishengxian.ui.homepage

import android.os.Bundle
import android.webkit.WebView
import com.valtabex.android.common.base.GreenActionBarActivity

/**
 * Shows the page at the "url" extra.
 */
class WebActivity : GreenActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        val webView = WebView(this)
        setContentView(webView)
        // With no extra, the title and the load both get an empty string instead of failing on
        // null.
        setActionBarTitle(url.orEmpty())
        webView.loadUrl(url.orEmpty())
    }
}
