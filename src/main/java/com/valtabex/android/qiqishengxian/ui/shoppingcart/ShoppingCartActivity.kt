/*
 * Shows the logged-in member's cart as fetched once in onCreate; each row has the product name,
 * the SKU spec, the price and the quantity. The screen only reads the cart and changes nothing in
 * it. A failed call is logged, and the empty layout stays.
 */
package com.valtabex.android.qiqishengxian.ui.shoppingcart

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bramevan.mall.model.OmsCartItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.valtabex.android.common.base.GreenActionBarActivity
import com.valtabex.android.qiqishengxian.R
import com.valtabex.android.qiqishengxian.api.ApiServiceClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_recycler.*

/**
 * The member's cart lines: name, spec, price and quantity.
 */
class ShoppingCartActivity : GreenActionBarActivity() {
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycler)
        setActionBarTitle("购物车")
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.emptyView = View.inflate(this, R.layout.list_empty_layout, null)
        // A cart call, so it relies on the token that ApiServiceClient attaches after login.
        addDisposable(ApiServiceClient.apiService.getCartList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ adapter.setNewData(it.data) }, { loge(it.localizedMessage) }))
    }

    inner class Adapter : BaseQuickAdapter<OmsCartItem, BaseViewHolder>(R.layout.item_cart, null) {
        override fun convert(helper: BaseViewHolder, item: OmsCartItem) {
            helper.setText(R.id.title, item.productName)
                    .setText(R.id.spec, item.sp1)
                    .setText(R.id.price, item.price.toDouble().toString())
                    .setText(R.id.amount, "x" + item.quantity)
        }
    }
}
