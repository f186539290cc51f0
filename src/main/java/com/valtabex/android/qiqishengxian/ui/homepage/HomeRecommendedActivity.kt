/*
 * Shows hot products from the API in a two-column staggered grid with pull-to-refresh, and lets
 * the user put a product's default SKU into the cart or change its cart quantity from the row.
 * onCreate wires the toolbar, grid and cart badge, then starts a refresh, which runs onRefresh and
 * getData through the pull-to-refresh handler. Each request runs on the io scheduler and is
 * observed on the main thread, and its disposable goes to addDisposable. Cart changes post
 * SHOPPING_CAR_ADD, and onEventMessage answers that state by reloading the list, which also
 * refreshes the badge count through stopRefresh.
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
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_home_recommended.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class HomeRecommendedActivity : BaseActivity() {

    /**
     * Assigned in onCreate before the first getCartList call; its number is the size of the cart
     * list.
     */
    private lateinit var badge: Badge
    private val adapter = Adapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_recommended)
        registerEvent()
        setSupportActionBar(toolbar)
        setStatusBar(toolbar)
        initRecyclerView()
        back_layout.setOnClickListener {
            finish()
        }
        shoppingCartLayout.setOnClickListener {
            startActivity<ShoppingCartActivity>()
        }
        badge = QBadgeView(this).bindTarget(shoppingCartLayout)
                .setBadgeBackgroundColor(resources.getColor(R.color.red))
                .setBadgeTextColor(resources.getColor(R.color.white))
                .setBadgeNumber(0);
        getCartList()

        // Runs after initRecyclerView so the handler that calls onRefresh is already set.
        refreshLayout.autoRefresh()
    }


    /**
     * BACK_HOME closes this screen; SHOPPING_CAR_ADD reloads products so row quantities and the
     * badge match the cart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.BACK_HOME -> {
                finish()
            }
            EventMessage.EventState.SHOPPING_CAR_ADD -> {
                onRefresh()
            }
            else -> {
            }
        }
    }


    private fun onRefresh() {
        //刷新的时候不开启上拉加载，刷新完成再开启
        adapter.setEnableLoadMore(false)
        getData()
    }

    /**
     * Called on both success and failure of getData. Load-more is turned back on and then ended at
     * once, because getData fetches one list with no page. The badge is refreshed here too.
     */
    private fun stopRefresh() {
        adapter.setEnableLoadMore(true)
        refreshLayout.refreshComplete()
        adapter.loadMoreEnd()
        getCartList()
    }

    /**
     * 网络请求获取数据
     */
    private fun getData() {


        val disposable = ApiServiceClient.apiService.getHotProductList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On failure only stopRefresh runs, so the grid keeps its previous data.
                    stopRefresh()
                    adapter.setNewData(it.data)
                }) {
                    stopRefresh()
                }
        addDisposable(disposable)
    }

    private fun initRecyclerView() {
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                onRefresh()
            }
        })
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adapter
        // Rows rebound by setData after a plus or minus tap change without the change animation.
        recyclerView.itemAnimator!!.changeDuration = 0
    }

    private fun getCartList(){
        val disposable = ApiServiceClient.apiService.getCartList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Counts cart entries, not the sum of their quantities; on error the badge
                    // keeps its old number.
                    badge.setBadgeNumber(it.data.size)
                }) {
                }
        addDisposable(disposable)

    }

    /**
     * Adds one unit of the given SKU. When not logged in, no request is sent and the login screen
     * opens instead. Success or failure both reload the list so the row shows the server's
     * quantity.
     */
    internal fun addShoppingCart(item: StockProduct, skuStock: PmsSkuStock) {
        if (Constant.IS_LOGIN) {
            val disposable = ApiServiceClient.apiService.addProductToCart(item.id,skuStock.id,1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        onRefresh()
                        postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                    }) {
                        onRefresh()
                    }
            addDisposable(disposable)
        } else {
            startActivity<LoginActivity>()
        }
    }

    /**
     * Expects the caller to have already changed cartItem.quantity. A minus tap at quantity 1
     * gives 0, which is below 1, so the cart entry is deleted instead of updated. A failed update
     * reloads the list to undo the local change.
     */
    internal fun updateProductQuantity(item: StockProduct){
        if (item.cartItem.quantity<1){
            deleteProductToCart(item)
        }else{
            val disposable = ApiServiceClient.apiService
                    .updateProductQuantity(item.cartItem.id,item.cartItem.quantity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                    }) {
                        onRefresh()
                    }
            addDisposable(disposable)
        }

    }

    /**
     * Sends the single cart item id as a one-element list; success refreshes the badge and
     * announces the change.
     */
    private fun deleteProductToCart(item: StockProduct) {
        val disposable = ApiServiceClient.apiService.cartDelete(mutableListOf(item.cartItem.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                   getCartList()
                    postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                }) {
                    onRefresh()
                }
        addDisposable(disposable)
    }



    /**
     * Binds each StockProduct to an item_produt_list row and routes its buttons to the activity's
     * cart methods.
     */
    inner class Adapter : BaseQuickAdapter<StockProduct, BaseViewHolder>(R.layout.item_produt_list, null) {
        override fun convert(helper: BaseViewHolder, item: StockProduct) {
            helper.setText(R.id.title, item.name)
            val layout = helper.getView<ConstraintLayout>(R.id.amount_layout)
            val add_shopping_cart = helper.getView<FrameLayout>(R.id.add_shopping_cart)
            val item_plus =  helper.getView<TextView>(R.id.item_plus)
            val item_less =  helper.getView<TextView>(R.id.item_less)
            val number = helper.getView<TextView>(R.id.amount)
            // A reused row keeps the last product's price, spec and listeners until set again.
            helper.setText(R.id.price, "").setText(R.id.spec, "")
            add_shopping_cart.setOnClickListener(null)
            item_plus.setOnClickListener(null)
            item_less.setOnClickListener(null)
            // With no SKUs, or none whose defaultStatus is 1, price and spec stay empty and the
            // add button has no listener.
            if (!item.skuStockList.isNullOrEmpty()) {
                var skuStock:PmsSkuStock?=null
                // Every match overwrites the last, so the last SKU with defaultStatus 1 wins.
                item.skuStockList.forEach {
                    if (it.defaultStatus == 1) {
                        skuStock=it
                    }
                }
                skuStock?.let {
                    helper.setText(R.id.price, it.price.toDouble().toString())
                    helper.setText(R.id.spec, it.sp1)
                    add_shopping_cart.setOnClickListener {
                        // The stepper shows 1 before the server replies; the reload that follows
                        // rebinds the row with the real quantity.
                        addShoppingCart(item, skuStock!!)
                        add_shopping_cart.visibility = View.GONE
                        layout.visibility = View.VISIBLE
                        number.text = "1"
                    }
                }
            }
            // A product already in the cart shows the stepper. For example, quantity 3 and a plus
            // tap make it 4, send the update, and rebind this row.
            if (item.cartItem!=null&&item.cartItem.quantity>0){
                add_shopping_cart.visibility = View.GONE
                layout.visibility = View.VISIBLE
                number.text = item.cartItem.quantity.toString()
                item_plus.setOnClickListener {
                    item.cartItem.quantity +=1
                    updateProductQuantity(item)
                    // Replaces the item at this row's current position so convert runs again with
                    // the new quantity.
                    setData(helper.layoutPosition,item)
                }
                item_less.setOnClickListener {
                    item.cartItem.quantity -=1
                    updateProductQuantity(item)
                    setData(helper.layoutPosition,item)
                }
            }else{
                add_shopping_cart.visibility = View.VISIBLE
                layout.visibility = View.GONE
            }

            // Runs for every row, whichever of the branches above was taken.
            loadImage(item.pic, helper.getView<ImageView>(R.id.image))
        }

    }
}
