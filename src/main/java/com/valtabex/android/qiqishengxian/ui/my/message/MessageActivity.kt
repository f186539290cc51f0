/*
 * Lists the logged-in member's messages. It asks the server once in onCreate and fills a quick
 * adapter with the answer, each row showing a title and its content. While the call runs, and when
 * the answer is empty, the adapter shows the empty layout; a failed call is only logged.
 */
package com.valtabex.android.qiqishengxian.ui.my.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bramevan.mall.model.UmsMemberMessage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valtabex.android.common.base.GreenActionBarActivity
import com.valtabex.android.qiqishengxian.R
import com.valtabex.android.qiqishengxian.api.ApiServiceClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_recycler.*

/**
 * The member's messages: title and text.
 */
class MessageActivity : GreenActionBarActivity() {
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycler)
        setActionBarTitle("消息")
        // The view ids come from activity_recycler through Kotlin's synthetic accessors, which is
        // why setContentView must run first.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Set before the request, so the empty layout is what shows until data arrives.
        adapter.emptyView = View.inflate(this, R.layout.list_empty_layout, null)
        // Added to the screen's disposables, so an answer that comes after destroy is dropped.
        addDisposable(ApiServiceClient.apiService.getMessageList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ adapter.setNewData(it.data) }, { loge(it.localizedMessage) }))
    }

    inner class Adapter : BaseQuickAdapter<UmsMemberMessage, BaseViewHolder>(R.layout.item_message, null) {
        override fun convert(helper: BaseViewHolder, item: UmsMemberMessage) {
            helper.setText(R.id.title, item.title).setText(R.id.content, item.content)
        }
    }
}
