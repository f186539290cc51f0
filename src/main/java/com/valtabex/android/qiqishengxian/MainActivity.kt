package com.valtabex.android.qiqishengxian

import android.os.Bundle
import com.bramevan.mall.model.PmsProductCategory
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.qiqishengxian.ui.sort.SortChildActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * The launcher: shows the home page, and opens a category's screen when the home page posts
 * GO_SHOPPING with the tapped category.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        registerEvent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        if (message.state == EventMessage.EventState.GO_SHOPPING) {
            val category = message.`object` as PmsProductCategory
            startActivity<SortChildActivity>("id" to category.id, "name" to category.name)
        }
    }
}
