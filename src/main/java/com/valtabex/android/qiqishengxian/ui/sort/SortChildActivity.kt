/*
 * Shows a category's products in a two-column grid with pull-to-refresh and paged loading, sorted
 * by the order the user picks, and lets each row add, change or remove its product in the cart
 * while a badge on the cart button shows the cart's entry count. A sort button sets sort and calls
 * autoRefresh; the pull handler calls onRefresh, which resets page; getData then asks for the next
 * page and, on any reply, stopRefresh re-enables paging and refetches the badge count. Rows call
 * addShoppingCart and updateProductQuantity on the activity, which post SHOPPING_CAR_ADD;
 * onEventMessage reloads the list and badge on cart, order and payment events.
 */
package com.valtabex.android.qiqishengxian.ui.sort

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.FrameLayout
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

import kotlinx.android.synthetic.main.activity_sort_child.*
import kotlinx.android.synthetic.main.list_empty_layout.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class SortChildActivity : BaseActivity() {

    /**
     * Number of the last page requested; 0 means none yet, because getData increments it before
     * each request, so the first request asks for page 1.
     */
    private var page = 0
    /**
     * Only the five sort methods change this, and each follows the change with autoRefresh so the
     * list reloads from page 1 in the new order.
     */
    private var sort = 0    // 0 综合 1新品 2销量 4价格升序 3价格降序
    /**
     * Also the end-of-list test: a reply with fewer items than this turns load-more off.
     */
    private val pageSize = 10
    private val adapter = Adapter()
    /**
     * Set in onCreate before autoRefresh starts the first load, whose reply calls getCartList and
     * writes to it.
     */
    private lateinit var badge: Badge
    private var keyword = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sort_child)
        setSupportActionBar(toolbar)
        setStatusBar(toolbar)
        initRecyclerView()
        registerEvent()

        back_layout.setOnClickListener {
            finish()
        }
        shoppingCartLayout.setOnClickListener {
            startActivity<ShoppingCartActivity>()
        }


        // The title comes from the "name" extra; a missing or blank one keeps the layout's title.
        var name = intent.getStringExtra("name")
        if (!name.isNullOrBlank()) {
            action_bar_title.text = name
        }

        badge = QBadgeView(this).bindTarget(shoppingCartLayout)
                .setBadgeBackgroundColor(resources.getColor(R.color.red))
                .setBadgeTextColor(resources.getColor(R.color.white))
                .setBadgeNumber(0)

        // Triggers the PtrHandler set in initRecyclerView, so initRecyclerView must run first for
        // this to load anything.
        refreshLayout.autoRefresh()
        allSearchLayout.setOnClickListener {
            allSearch()
        }
        // Cycles the price sort: from any other sort a tap gives ascending (4), a tap while
        // ascending gives descending (3), and the next tap gives ascending again.
        priceSearchLayout.setOnClickListener {
            if (sort !=4)
                priceSearchUp()
            else
                priceSearchDown()
        }
        salesSearchLayout.setOnClickListener {
            salesSearch()
        }
        newProductSearchLayout.setOnClickListener {
            newProductSearch()
        }
    }

    /**
     * Each sort method colours its own label red and the other three grey, sets the price arrow to
     * match, stores the sort code and reloads.
     */
    private fun allSearch() {
        allSearchText.setTextColor(resources.getColor(R.color.red))
        priceSearchText.setTextColor(resources.getColor(R.color.color333))
        salesSearchText.setTextColor(resources.getColor(R.color.color333))
        newProductSearchText.setTextColor(resources.getColor(R.color.color333))
        priceSearchImg.setBackgroundResource(R.mipmap.icon_unselect_down)
        sort = 0
        refreshLayout.autoRefresh()
    }

    private fun priceSearchUp() {
        allSearchText.setTextColor(resources.getColor(R.color.color333))
        priceSearchText.setTextColor(resources.getColor(R.color.red))
        salesSearchText.setTextColor(resources.getColor(R.color.color333))
        newProductSearchText.setTextColor(resources.getColor(R.color.color333))
        priceSearchImg.setBackgroundResource(R.mipmap.icon_selected_up)
        sort = 4
        refreshLayout.autoRefresh()
    }

    private fun priceSearchDown() {
        allSearchText.setTextColor(resources.getColor(R.color.color333))
        priceSearchText.setTextColor(resources.getColor(R.color.red))
        salesSearchText.setTextColor(resources.getColor(R.color.color333))
        newProductSearchText.setTextColor(resources.getColor(R.color.color333))
        priceSearchImg.setBackgroundResource(R.mipmap.icon_selected_down)
        sort = 3
        refreshLayout.autoRefresh()
    }

    private fun salesSearch() {
        allSearchText.setTextColor(resources.getColor(R.color.color333))
        priceSearchText.setTextColor(resources.getColor(R.color.color333))
        salesSearchText.setTextColor(resources.getColor(R.color.red))
        newProductSearchText.setTextColor(resources.getColor(R.color.color333))
        priceSearchImg.setBackgroundResource(R.mipmap.icon_unselect_down)
        sort = 2
        refreshLayout.autoRefresh()
    }

    private fun newProductSearch() {
        allSearchText.setTextColor(resources.getColor(R.color.color333))
        priceSearchText.setTextColor(resources.getColor(R.color.color333))
        salesSearchText.setTextColor(resources.getColor(R.color.color333))
        newProductSearchText.setTextColor(resources.getColor(R.color.red))
        priceSearchImg.setBackgroundResource(R.mipmap.icon_unselect_down)
        sort = 1
        refreshLayout.autoRefresh()
    }

    /**
     * Cart, order and payment events, failed payments included, reload the list from page 1 and
     * refetch the badge; GO_SHOPPING and BACK_HOME close this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.SHOPPING_CAR_ADD -> {
                onRefresh()
                getCartList()
            }
            EventMessage.EventState.GO_SHOPPING -> {
                finish()
            }
            EventMessage.EventState.GENERATE_ORDER_SUCCESS -> {
                onRefresh()
                getCartList()
            }
            EventMessage.EventState.PAY_SUCCESS -> {
                onRefresh()
                getCartList()
            }
            EventMessage.EventState.ALI_PAY_SUCCESS -> {
                onRefresh()
                getCartList()
            }
            EventMessage.EventState.WECHAT_PAY_SUCCESS -> {
                onRefresh()
                getCartList()
            }
            EventMessage.EventState.ALI_PAY_ERROR -> {
                onRefresh()
                getCartList()
            }
            EventMessage.EventState.WECHAT_PAY_ERROR -> {
                onRefresh()
                getCartList()
            }
            EventMessage.EventState.BACK_HOME -> {
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Load-more is switched off so a scroll can't start a second getData during the reload and
     * advance page; page goes to 0 so getData requests page 1.
     */
    private fun onRefresh() {
        adapter.setEnableLoadMore(false)
        page = 0
        getData()
    }

    /**
     * Runs after both successful and failed loads, so every list load also refetches the cart
     * count.
     */
    private fun stopRefresh() {
        adapter.setEnableLoadMore(true)
        refreshLayout.refreshComplete()
        getCartList()
    }

    private fun getData() {
        // Increments before the request, so page names the page in flight: 1 after onRefresh, 2 on
        // the first load-more.
        page += 1
        // The category comes from the "id" extra, 0 when absent; keyword is sent as the first
        // argument and nothing in this class changes it.
        addDisposable(ApiServiceClient.apiService.getProductList(keyword, intent.getLongExtra("id", 0), sort, page, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            stopRefresh()
            // Page 1 replaces the rows, so a reload or sort change drops earlier pages; later
            // pages append.
            if (page == 1) {
                adapter.setNewData(it.data.list)
            } else {
                adapter.addData(it.data.list)
                recyclerView.requestLayout()
            }
            // A short page is the last one.
            if (it.data.list.size < pageSize) adapter.loadMoreEnd(false) else adapter.loadMoreComplete()
        }, {
            stopRefresh()
        }))
    }

    private fun getCartList() {
        // The badge shows how many entries the cart list has, not the sum of their quantities; a
        // failed request leaves the previous number.
        addDisposable(ApiServiceClient.apiService.getCartList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            badge.setBadgeNumber(it.data.size)
        }, {
        }))
    }

    private fun initRecyclerView() {
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                onRefresh()
            }
        })

        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adapter
        // A zero change duration makes the row redraw from setData appear at once instead of
        // cross-fading.
        recyclerView.itemAnimator!!.changeDuration = 0

        // Load-more calls getData without resetting page, so it fetches page + 1.
        adapter.setOnLoadMoreListener({
            getData()
        }, recyclerView)
        // Stops load-more from firing when the first page doesn't fill the screen.
        adapter.disableLoadMoreIfNotFullPage(recyclerView)

        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            startActivity<ProductDetailsActivity>(Constant.ID to adapter.data[position].id)
        }

        // Shown by the adapter whenever it holds no rows.
        val emptyView = View.inflate(this, R.layout.list_empty_layout, null)
        emptyView.text.text = "这里空空如也"
        adapter.setEmptyView(emptyView)
    }

    /**
     * Adds one unit of the chosen SKU; logged-out users go to the login screen. Either reply
     * reloads the list, so each row picks up its cart item from the server; success also posts
     * SHOPPING_CAR_ADD on the event bus.
     */
    internal fun addShoppingCart(item: StockProduct, skuStock: PmsSkuStock) {
        if (Constant.IS_LOGIN) {
            addDisposable(ApiServiceClient.apiService.addProductToCart(item.id, skuStock.id, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                onRefresh()
                postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
            }, {
                onRefresh()
            }))
        } else {
            startActivity<LoginActivity>()
        }
    }

    /**
     * The row has already changed item.cartItem.quantity before this call; a failed update reloads
     * the list so rows show the server's quantities again.
     */
    internal fun updateProductQuantity(item: StockProduct) {
        // a quantity below one removes the item from the cart
        if (item.cartItem.quantity < 1) {
            deleteProductToCart(item)
        } else {
            // Success doesn't reload the list, since the row already shows the new number through
            // setData.
            addDisposable(ApiServiceClient.apiService.updateProductQuantity(item.cartItem.id, item.cartItem.quantity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
            }, {
                onRefresh()
            }))
        }
    }

    private fun deleteProductToCart(item: StockProduct) {
        // A failed delete reloads the list and the badge, so both follow the server.
        addDisposable(ApiServiceClient.apiService.cartDelete(arrayOf(item.cartItem.id).toMutableList()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            getCartList()
            postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
        }, {
            onRefresh()
        }))
    }


    /**
     * Inner class, so rows can call the activity's cart methods and start activities. Each row
     * shows either an add button or a quantity stepper.
     */
    inner class Adapter : BaseQuickAdapter<StockProduct, BaseViewHolder>(R.layout.item_produt_list, null) {
        override fun convert(helper: BaseViewHolder, item: StockProduct) {
            helper.setText(R.id.title, item.name)

            val amount_layout = helper.getView<ConstraintLayout>(R.id.amount_layout)
            val add_shopping_cart = helper.getView<FrameLayout>(R.id.add_shopping_cart)
            val plus = helper.getView<TextView>(R.id.item_plus)
            val less = helper.getView<TextView>(R.id.item_less)
            val amount = helper.getView<TextView>(R.id.amount)
            // A reused row keeps the last product's price, spec and listeners until set again.
            helper.setText(R.id.price, "").setText(R.id.spec, "")
            add_shopping_cart.setOnClickListener(null)
            plus.setOnClickListener(null)
            less.setOnClickListener(null)

            // The loop keeps the last SKU with defaultStatus 1, so statuses [0, 1, 1] pick the
            // third; with none, price and spec stay blank and the add button gets no listener.
            if (!item.skuStockList.isNullOrEmpty()) {
                var selected: PmsSkuStock? = null
                for (s in item.skuStockList) {
                    if (s.defaultStatus == 1)
                        selected = s
                }
                if (selected != null) {
                    // Shown as a Double's text, so a price of 12 shows as "12.0" and 12.5 as
                    // "12.5".
                    helper.setText(R.id.price, selected.price.toDouble().toString())
                    helper.setText(R.id.spec, selected.sp1)
                    // Switches the row to the stepper showing 1 before the server replies; its
                    // plus and less stay without listeners until the reload from addShoppingCart
                    // binds the row with its cart item.
                    add_shopping_cart.setOnClickListener {
                        if (Constant.IS_LOGIN) {
                            addShoppingCart(item, selected)
                            add_shopping_cart.visibility = View.GONE
                            amount_layout.visibility = View.VISIBLE
                            amount.text = "1"
                        } else {
                            startActivity<LoginActivity>()
                        }
                    }
                }
            }
            // A row counts as in the cart only when it has a cart item with quantity above 0.
            if (item.cartItem != null && item.cartItem.quantity > 0) {
                add_shopping_cart.visibility = View.GONE
                amount_layout.visibility = View.VISIBLE
                amount.text = item.cartItem.quantity.toString()
                plus.setOnClickListener {
                    // Changes the local quantity, syncs it, then rebinds the row at its current
                    // position to show the new number; less from 1 gives 0, which deletes the cart
                    // item and rebinds the row with the add button.
                    item.cartItem.quantity++
                    updateProductQuantity(item)
                    setData(helper.layoutPosition, item)
                }
                less.setOnClickListener {
                    item.cartItem.quantity--
                    updateProductQuantity(item)
                    setData(helper.layoutPosition, item)
                }
            } else {
                add_shopping_cart.visibility = View.VISIBLE
                amount_layout.visibility = View.GONE
            }

            // The product image is loaded after the rest of the row is bound.
            loadImage(item.pic, helper.getView(R.id.image))
        }
    }

}
