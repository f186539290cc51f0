/*
 * Shows new products in a two-column staggered grid and lets the user add a product's default SKU
 * to the cart or change its cart quantity from the row. A pull-to-refresh calls onRefresh, which
 * pauses load-more and runs getData. Success and failure both end in stopRefresh, which resumes
 * load-more, ends the refresh and calls getCartList to set the badge on the cart button. Cart
 * changes post SHOPPING_CAR_ADD. This activity also subscribes to that event, and to BACK_HOME to
 * close, and every subscription is handed to addDisposable.
 */
package com.valtabex.android.qiqishengxian.ui.homepage

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.widget.pulltorefresh.PtrFrameLayout
import com.valtabex.android.common.widget.pulltorefresh.PtrHandler
import com.valtabex.android.qiqishengxian.R
import com.valtabex.android.qiqishengxian.api.ApiServiceClient
import com.valtabex.android.qiqishengxian.ui.login.LoginActivity
import com.valtabex.android.qiqishengxian.ui.shoppingcart.ShoppingCartActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bramevan.mall.model.PmsSkuStock
import com.bramevan.mall.portal.domain.StockProduct

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_home_new_dishes.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class HomeNewDishesActivity : BaseActivity() {

    private val adapter = Adapter()
    private lateinit var badge: Badge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_new_dishes)
        setSupportActionBar(toolbar)
        setStatusBar(toolbar)
        initRecyclerView()
        registerEvent()
        back_layout.setOnClickListener { finish() }
        shoppingCartLayout.setOnClickListener { startActivity<ShoppingCartActivity>() }
        badge = QBadgeView(this).bindTarget(shoppingCartLayout)
            .setBadgeBackgroundColor(resources.getColor(R.color.red))
            .setBadgeTextColor(resources.getColor(R.color.white))
            .setBadgeNumber(0)
        // Called last, after the refresh handler and the badge are set up, so the first load can
        // finish and update the badge.
        refreshLayout.autoRefresh()
    }

    /**
     * Delivered on the main thread because it touches views; states other than the two below are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.BACK_HOME -> {
                finish()
            }
            // A cart change announced anywhere reloads the product list, and through stopRefresh
            // the badge too.
            EventMessage.EventState.SHOPPING_CAR_ADD -> {
                onRefresh()
            }
        }
    }

    private fun onRefresh() {
        // Load-more stays off while the list is reloaded; stopRefresh turns it back on.
        adapter.setEnableLoadMore(false)
        getData()
    }

    private fun stopRefresh() {
        adapter.setEnableLoadMore(true)
        refreshLayout.refreshComplete()
        // The list request takes no page argument, so load-more is ended at once and the whole
        // list comes from one call.
        adapter.loadMoreEnd()
        getCartList()
    }

    private fun getData() {
        val disposable = ApiServiceClient.apiService.getNewProductList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { baseResultEntity ->
                    //申请成功
                    stopRefresh()
                    // Replaces all rows with the returned list; stopRefresh has already run, so
                    // the cart badge request goes out with it.
                    adapter.setNewData(baseResultEntity.data)
                },
                Consumer { e -> stopRefresh() })
        addDisposable(disposable)
    }

    /**
     * 初始化商品列表
     */
    private fun initRecyclerView() {
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                onRefresh()
            }
        })
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adapter
        // No change animation, so rebinding a row after a plus or minus tap does not flash.
        recyclerView.itemAnimator!!.changeDuration = 0
    }

    private fun getCartList() {
        val disposable = ApiServiceClient.apiService.getCartList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { baseResultEntity ->
                    //申请成功
                    badge.setBadgeNumber(baseResultEntity.data.size)
                },
                Consumer { })
        addDisposable(disposable)
    }

    /**
     * 添加到购物车
     * @param item
     */
    private fun addShoppingCart(item: StockProduct, skuStock: PmsSkuStock) {
        // Without a login the login screen opens and no request is sent.
        if (Constant.IS_LOGIN) {
            val disposable = ApiServiceClient.apiService.
                addProductToCart(item.id, skuStock.id, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { baseResultEntity ->
                        //申请成功
                        onRefresh()
                        postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                    },
                    Consumer { onRefresh() })
            addDisposable(disposable)
        } else {
            startActivity<LoginActivity>()
        }
    }

    private fun updateProductQuantity(item: StockProduct) {
        val cartItem = item.getCartItem()
        // A quantity below 1, such as tapping minus at 1, removes the cart entry instead of
        // updating it.
        if (cartItem.getQuantity() < 1) {
            deleteProductToCart(item)
        } else {
            val disposable =
                ApiServiceClient.apiService.updateProductQuantity(
                    cartItem.getId(),
                    cartItem.getQuantity()
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { baseResultEntity ->
                        //申请成功
                        postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                    }, Consumer { onRefresh() })
            addDisposable(disposable)
        }
    }

    private fun deleteProductToCart(item: StockProduct) {
        // Sends a one-element id list for this product's cart item.
        val disposable = ApiServiceClient.apiService.cartDelete(mutableListOf(item.getCartItem().getId()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { baseResultEntity ->
                //申请成功
                getCartList()
                postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
            }, Consumer { onRefresh() })
        addDisposable(disposable)
    }


    /**
     * Starts with no data; getData fills it through setNewData.
     */
    inner class Adapter : BaseQuickAdapter<StockProduct, BaseViewHolder>(R.layout.item_produt_list, null) {
        override fun convert(helper: BaseViewHolder, item: StockProduct) {
            helper.setText(R.id.title, item.name)
            val amountLayout = helper.getView<ConstraintLayout>(R.id.amount_layout)
            val addShoppingCart = helper.getView<FrameLayout>(R.id.add_shopping_cart)
            val itemPlus = helper.getView<TextView>(R.id.item_plus)
            val itemLess = helper.getView<TextView>(R.id.item_less)
            val amount = helper.getView<TextView>(R.id.amount)
            // A reused row keeps the last product's price, spec and listeners until set again.
            helper.setText(R.id.price, "").setText(R.id.spec, "")
            addShoppingCart.setOnClickListener(null)
            itemPlus.setOnClickListener(null)
            itemLess.setOnClickListener(null)
            val skuStockList = item.skuStockList
            // If several SKUs have defaultStatus 1, the last one wins; if none does, price and
            // spec stay blank and the add button does nothing.
            if (skuStockList != null && skuStockList.isNotEmpty()) {
                var skuStock: PmsSkuStock? = null
                for (pmsSkuStock in skuStockList) {
                    if (pmsSkuStock.defaultStatus != null && pmsSkuStock.defaultStatus == 1) {
                        skuStock = pmsSkuStock
                    }
                }
                skuStock?.apply {
                    // The price is converted to Double and printed as text, so a price of 12 shows
                    // as 12.0.
                    helper.setText(R.id.price, getPrice().toDouble().toString())
                    helper.setText(R.id.spec, getSp1())
                    addShoppingCart.setOnClickListener {
                        // Inside apply, this is the chosen SKU.
                        addShoppingCart(item, this)
                        // The row switches to a count of 1 before the server replies.
                        addShoppingCart.visibility = View.GONE
                        amountLayout.visibility = View.VISIBLE
                        amount.text = "1"
                    }
                }
            }
            val cartItem = item.cartItem
            if (cartItem != null) {
                // A quantity of 0 or less is treated as not in the cart.
                if (cartItem.quantity > 0) {
                    addShoppingCart.visibility = View.GONE
                    amountLayout.visibility = View.VISIBLE
                    amount.text = cartItem.quantity.toString()
                    itemPlus.setOnClickListener {
                        // The quantity is changed on the local item before the request is sent, so
                        // the row shows the new count at once; a refused request reloads the list.
                        cartItem.quantity = cartItem.quantity + 1
                        updateProductQuantity(item)
                        // Puts the same item back at the row's current position, so the row is
                        // bound again with the changed quantity.
                        setData(helper.layoutPosition, item)
                    }
                    itemLess.setOnClickListener {
                        // At 1 this gives 0: updateProductQuantity deletes the entry, and the
                        // rebind shows the add button.
                        cartItem.quantity = cartItem.quantity - 1
                        updateProductQuantity(item)
                        setData(helper.layoutPosition, item)
                    }
                } else {
                    addShoppingCart.visibility = View.VISIBLE
                    amountLayout.visibility = View.GONE
                }
            } else {
                addShoppingCart.visibility = View.VISIBLE
                amountLayout.visibility = View.GONE
            }
            // The image is loaded again on every bind, because a reused row still shows the
            // previous product's picture.
            loadImage(item.pic, helper.getView<ImageView>(R.id.image))
        }
    }
}
