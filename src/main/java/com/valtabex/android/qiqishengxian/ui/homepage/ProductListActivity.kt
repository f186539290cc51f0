/*
 * Shows a two-column list of products fetched from a path given in the launching intent, and lets
 * the user add each product to the cart or change its cart quantity from its row. Pull-to-refresh
 * calls onRefresh, which turns load-more off and calls getData. Both the success and failure paths
 * of getData end in stopRefresh. Every cart request posts SHOPPING_CAR_ADD on success. Adding
 * reloads the list whatever the outcome, while quantity changes and deletes reload it only on
 * failure, to restore the server's values. A BACK_HOME event closes the screen.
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
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.base.GreenActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.widget.pulltorefresh.PtrFrameLayout
import com.valtabex.android.common.widget.pulltorefresh.PtrHandler
import com.valtabex.android.qiqishengxian.R
import com.valtabex.android.qiqishengxian.api.ApiServiceClient
import com.valtabex.android.qiqishengxian.ui.login.LoginActivity
import com.valtabex.android.qiqishengxian.ui.sort.ProductDetailsActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bramevan.mall.model.PmsSkuStock
import com.bramevan.mall.portal.domain.StockProduct

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_product_list.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class ProductListActivity : GreenActionBarActivity() {
    /**
     * One adapter instance is shared by the list setup, the request callbacks and the row click
     * handlers.
     */
    private val adapter=Adapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        setActionBarTitle("商品列表")
        initRecyclerView()
        registerEvent()
        // Starts the first load through the PtrHandler installed by initRecyclerView, so
        // initRecyclerView has to run before this line.
        refreshLayout.autoRefresh()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        // Any other event state is ignored.
        if (message.state==EventMessage.EventState.BACK_HOME){
            finish()
        }
    }
    private fun onRefresh() {
        // Load-more is switched off while the list reloads, so the two cannot run at the same
        // time.
        adapter.setEnableLoadMore(false)
        getData()
    }

    private fun stopRefresh() {
        // Runs after both success and failure. Calling loadMoreEnd right after load-more is
        // re-enabled marks the list as complete, so only pull-to-refresh fetches data again.
        adapter.setEnableLoadMore(true)
        refreshLayout.refreshComplete()
        adapter.loadMoreEnd()
    }

    private fun getData() {
        // The extra is appended to "portal". For example, "/product/list" becomes
        // "portal/product/list".
        var url = "portal"+intent.getStringExtra("url")
        val disposable: Disposable = ApiServiceClient.urlApiService.getBannerProductList(url)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { data ->
                            stopRefresh()
                            // setNewData replaces the whole list, so local quantity edits are
                            // discarded in favour of the server's data.
                            adapter.setNewData(data.data)
                        },
                        { t ->
                            stopRefresh()
                        }
                )
        addDisposable(disposable)
    }

    private fun initRecyclerView() {
         refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                onRefresh()
            }
        })

        // Two vertical columns, in which rows of different heights are staggered.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adapter
        // The position indexes the same list that setNewData filled, and the product id is passed
        // to the details screen under Constant.ID.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity<ProductDetailsActivity>(Constant.ID to adapter.data[position].id)
        }
        // Inflated without a parent. The adapter shows it while the list is empty.
        val emptyView = View.inflate(this, R.layout.list_empty_layout, null)
        adapter.setEmptyView(emptyView)
    }

    /**
     * An inner class, so that row listeners can call the activity's cart methods.
     */
    inner class Adapter : BaseQuickAdapter<StockProduct, BaseViewHolder>(R.layout.item_produt_list, null) {
        override fun convert(helper: BaseViewHolder, item: StockProduct) {
            helper.setText(R.id.title, item.name)
            var amountLayout = helper.getView<ConstraintLayout>(R.id.amount_layout)
            var addShoppingCart = helper.getView<FrameLayout>(R.id.add_shopping_cart)
            var item_plus = helper.getView<TextView>(R.id.item_plus)
            var item_less = helper.getView<TextView>(R.id.item_less)
            var amount = helper.getView<TextView>(R.id.amount)
            // A reused row keeps the last product's price, spec and listeners until set again.
            helper.setText(R.id.price, "").setText(R.id.spec, "")
            addShoppingCart.setOnClickListener(null)
            item_plus.setOnClickListener(null)
            item_less.setOnClickListener(null)

            // the last stock marked as default wins
            var defaultStock:PmsSkuStock?=null
            // With no stock marked as default, price and spec stay blank and the add button keeps
            // no listener.
            if (item.skuStockList!=null&&item.skuStockList.isNotEmpty()) {
                for (stock in item.skuStockList){
                    if (stock.defaultStatus==1){
                        defaultStock=stock
                    }
                }
                if (defaultStock!=null){
                    // The price is shown as a Double, so a price of 12 appears as "12.0".
                    helper.setText(R.id.price, "" + defaultStock.price.toDouble())
                    helper.setText(R.id.spec, defaultStock.sp1)
                    addShoppingCart.setOnClickListener{
                        // The !! is needed because a var captured by a lambda cannot be smart-cast
                        // to non-null.
                        this@ProductListActivity.addShoppingCart(item,defaultStock!!)
                        // The row switches to the amount controls showing "1" before the request
                        // finishes. The refresh that follows the request then rebuilds the row
                        // from server data.
                        addShoppingCart.visibility=View.GONE
                        amountLayout.visibility=View.VISIBLE
                        amount.text = "1"
                    }
                }
            }
             // A missing cart item, or a quantity of 0 or less, shows the add button instead of
             // the amount controls.
             if (item.cartItem!=null&&item.cartItem.quantity>0){
                 addShoppingCart.visibility=View.GONE
                 amountLayout.visibility=View.VISIBLE
                 amount.text = "" + item.cartItem.quantity
                 item_plus.setOnClickListener{
                     // The quantity changes locally before the request is sent, so the row shows
                     // the new value at once; a refused request reloads the list.
                     item.cartItem.quantity++
                     updateProductQuantity(item)
                     // Redraws this row with the changed item. layoutPosition is read at click
                     // time because the holder may have moved since binding.
                     setData(helper.layoutPosition,item)
                 }
                 item_less.setOnClickListener{
                     // Going from 1 to 0 makes updateProductQuantity delete the cart item instead
                     // of updating it.
                     item.cartItem.quantity--
                     updateProductQuantity(item)
                     setData(helper.layoutPosition,item)
                 }
             }else{
                 addShoppingCart.visibility=View.VISIBLE
                 amountLayout.visibility=View.GONE

             }

            item.pic.loadImage(helper.getView<ImageView>(R.id.image))
        }
    }
    internal fun addShoppingCart(item: StockProduct, defaultStock: PmsSkuStock) {
        // A user who is not logged in is sent to LoginActivity, and nothing is added.
        if (Constant.IS_LOGIN) {
            // Always adds a quantity of 1 of the default stock.
            val disposable: Disposable = ApiServiceClient.apiService.addProductToCart(item.id, defaultStock.id, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                                onRefresh()
                            },
                            {
                                onRefresh()
                            }
                    )
            addDisposable(disposable)
        } else {
            startActivity<LoginActivity>()
        }
    }
    internal fun updateProductQuantity(item:StockProduct) {
        // A quantity below 1, such as 0 after pressing minus at 1, removes the item from the cart.
        // Otherwise the new quantity is sent together with the cart item id.
        if (item.cartItem.quantity<1){
            deleteProductToCart(item)
        }else {
            val disposable: Disposable = ApiServiceClient.apiService.updateProductQuantity(item.cartItem.id, item.cartItem.quantity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // No reload on success, because the row already shows the new
                                // value.
                                postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                            },
                            {
                                onRefresh()
                            }
                    )
            addDisposable(disposable)
        }
    }
    private fun deleteProductToCart(item: StockProduct) {
        // The delete call takes a list of ids; here the list holds a single one.
        val disposable: Disposable = ApiServiceClient.apiService.cartDelete(mutableListOf(item.cartItem.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                        },
                        {
                            // On failure the list reloads so the row shows the quantity the server
                            // still holds.
                            onRefresh()
                        }
                )
        addDisposable(disposable)
    }
}
