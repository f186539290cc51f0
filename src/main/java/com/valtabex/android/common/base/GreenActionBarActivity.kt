package com.valtabex.android.common.base

import android.view.MenuItem

/**
 * A screen under the green action bar of its theme, with a way back.
 */
open class GreenActionBarActivity : BaseActivity() {

    fun setActionBarTitle(title: String) {
        supportActionBar?.apply {
            this.title = title
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
