/*
 * Search screen that lists products matching a keyword in a two-column grid, with pull-to-refresh,
 * paged load-more, and cart controls on each row. The keyword is read when the keyboard's search
 * action fires. onRefresh resets the page counter and getData increments it before each request,
 * so page 1 replaces the list and later pages are appended. Row buttons call the activity's cart
 * methods, which post SHOPPING_CAR_ADD on success and reload the list on failure, and always
 * reload after an add. A BACK_HOME event closes the screen.
 */
package com.valtabex.android.qiqishengxian.ui.homepage

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loading
import com.valtabex.android.common.loadImage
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class SearchActivity : BaseActivity() {

    /**
     * Last page requested, where 0 means none yet; getData increments it before sending, so the
     * value matches the page now being loaded.
     */
    private var page = 0
    private val pageSize = 10
    /**
     * Adapter is an inner class so its row listeners can call addShoppingCart and
     * updateProductQuantity on this activity.
     */
    private val adapter: Adapter = Adapter()
    /**
     * Empty until the first search action, so a pull-to-refresh before any search sends an empty
     * keyword.
     */
    private var keyword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setStatusBar(toolbar)
        initRecyclerView()
        registerEvent()

        back_layout.setOnClickListener {
            closeSoftKeyInput(this@SearchActivity)
            finish()
        }

        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the search starts.
        searchEdit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Text that is only whitespace is sent as an empty keyword.
                this.keyword = if (!searchEdit.text.toString().isNullOrBlank()) searchEdit.text.toString() else ""
                onRefresh()
            }
            false
        }

        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // The clear button is shown only while the field holds non-blank text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isBlank()) {
                    close.visibility = View.GONE
                } else {
                    close.visibility = View.VISIBLE
                }
            }
        })

        close.setOnClickListener {
            // Emptying the field hides the clear button through the watcher above, but it does not
            // search again, so the current results stay on screen.
            searchEdit.setText("")
        }

    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume: after 800 ms the field takes focus and the soft keyboard is
        // requested for it.
        searchEdit.postDelayed({
            searchEdit.isFocusable = true
            searchEdit.requestFocus()
            val inputMethodManager = searchEdit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(searchEdit, 0)
        },800)
    }


    /**
     * Called on the main thread for events posted after registerEvent in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.BACK_HOME -> {
                finish()
            }
        }
    }


    /**
     * Load-more is turned off during a refresh so a load-more callback cannot raise the page
     * number while page 1 is still loading.
     */
    private fun onRefresh() {
        loading(this, true)
        adapter.setEnableLoadMore(false)
        page = 0
        getData()
    }

    /**
     * Called on success and on failure, so the refresh indicator and the loading dialog are always
     * dismissed.
     */
    private fun stopRefresh() {
        adapter.setEnableLoadMore(true)
        refreshLayout.refreshComplete()
        loading(this, false)
    }

    private fun getData() {
        // For example, onRefresh sets page to 0 and this makes it 1; each later load-more then
        // asks for page 2, 3 and so on.
        this.page++
        addDisposable(
                ApiServiceClient.apiService.getProductList(keyword, null, 0, page, pageSize)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            stopRefresh()
                            // Page 1 replaces the whole list, which also shows the empty view when
                            // there are no results.
                            if (page == 1) {
                                adapter.setNewData(it.data.list)
                            } else {
                                adapter.addData(it.data.list)
                                // Forces the staggered grid to lay out again after rows are
                                // appended.
                                recyclerView.requestLayout()
                            }
                            // A short page is the last one.
                            if (it.data.list.size < pageSize) adapter.loadMoreEnd() else adapter.loadMoreComplete()
                        }, Consumer {
                            stopRefresh()
                        })
        )
    }

    private fun initRecyclerView() {
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                onRefresh()
            }
        })
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adapter
        // Fired when the user scrolls near the end; it asks for the next page using the same
        // keyword.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            getData()
        }, recyclerView)
        // If the first page does not fill the screen, load-more is turned off.
        adapter.disableLoadMoreIfNotFullPage(recyclerView)
        // Opens the detail screen and passes the tapped product's id under Constant.ID.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity<ProductDetailsActivity>(Constant.ID to adapter.data[position].id)
        }
        // Shown by the adapter whenever the list has no data.
        val emptyView = View.inflate(this, R.layout.list_empty_layout, null)
        adapter.emptyView = emptyView
    }


    /**
     * Adds one unit of the given SKU. When the user is not logged in, nothing is sent and the
     * login screen opens instead.
     */
    fun addShoppingCart(item: StockProduct, skuStock: PmsSkuStock) {
        if (Constant.IS_LOGIN) {
            addDisposable(
                    ApiServiceClient.apiService.addProductToCart(item.id, skuStock.id, 1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                                // The list is reloaded so each row's cart quantity comes from the
                                // server, after a failed add too.
                                onRefresh()
                            }, Consumer {
                                onRefresh()
                            })
            )
        } else {
            startActivity<LoginActivity>()
        }
    }

    /**
     * The row listener has already changed item.cartItem.quantity before this call. For example, 1
     * minus one gives 0, which deletes the cart entry instead of updating it.
     */
    fun updateProductQuantity(item: StockProduct) {
        if (item.cartItem.quantity < 1) {
            deleteProductToCart(item)
        } else {
            addDisposable(
                    ApiServiceClient.apiService.updateProductQuantity(item.cartItem.id, item.cartItem.quantity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                // On success the row already shows the new count, so only the
                                // event is posted; on failure the reload restores the server's
                                // quantity.
                                postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                            }, Consumer {
                                onRefresh()
                            })
            )
        }
    }

    /**
     * The delete call takes a list of cart item ids; here it holds only this item's id.
     */
    private fun deleteProductToCart(item: StockProduct) {
        addDisposable(
                ApiServiceClient.apiService.cartDelete(mutableListOf(item.cartItem.id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                        }, Consumer {
                            onRefresh()
                        })
        )
    }

    /**
     * Binds one StockProduct row: name, price and spec from its default SKU, and either an
     * add-to-cart button or a quantity counter.
     */
    inner class Adapter : BaseQuickAdapter<StockProduct, BaseViewHolder>(R.layout.item_produt_list, null) {
        override fun convert(helper: BaseViewHolder, item: StockProduct) {
            helper.setText(R.id.title, item.name)
            var skuStock: PmsSkuStock? = null
            val amount_layout = helper.getView<ConstraintLayout>(R.id.amount_layout)
            val shopping_cart = helper.getView<FrameLayout>(R.id.add_shopping_cart)
            val item_plus = helper.getView<TextView>(R.id.item_plus)
            val item_less = helper.getView<TextView>(R.id.item_less)
            val amount = helper.getView<TextView>(R.id.amount)
            // A reused row keeps the last product's price, spec and listeners until set again.
            helper.setText(R.id.price, "").setText(R.id.spec, "")
            shopping_cart.setOnClickListener(null)
            item_plus.setOnClickListener(null)
            item_less.setOnClickListener(null)
            // When no SKU is marked default, or the list is empty, price and spec stay blank and
            // the add-to-cart button gets no listener.
            if (item.skuStockList.isNullOrEmpty().not()) {
                // The last SKU marked as default is used for price, spec and the add-to-cart button
                item.skuStockList.forEach {
                    if (it.defaultStatus == 1) {
                        skuStock = it
                    }
                }
                skuStock?.let { sku ->
                    helper.setText(R.id.price, sku.price.toDouble().toString())
                    helper.setText(R.id.spec, sku.sp1)
                    shopping_cart.setOnClickListener {
                        addShoppingCart(item, sku)
                        // The row switches to the counter showing 1 right away, before the server
                        // replies; the reload in addShoppingCart then redraws it from server data.
                        shopping_cart.visibility = View.GONE
                        amount_layout.visibility = View.VISIBLE
                        amount.text = "1"
                    }
                }
            }
            // A missing cart item or a quantity of 0 shows the add-to-cart button instead of the
            // counter.
            if (item.cartItem != null && item.cartItem.quantity > 0) {
                shopping_cart.visibility = View.GONE
                amount_layout.visibility = View.VISIBLE
                amount.text = item.cartItem.quantity.toString()
                item_plus.setOnClickListener {
                    item.cartItem.quantity = item.cartItem.quantity + 1
                    updateProductQuantity(item)
                    // Re-binding the row at its current position runs convert again; for example,
                    // a quantity of 2 plus one shows 3, and a quantity of 1 minus one switches
                    // back to the add-to-cart button.
                    setData(helper.layoutPosition, item)
                }
                item_less.setOnClickListener {
                    item.cartItem.quantity = item.cartItem.quantity - 1
                    updateProductQuantity(item)
                    setData(helper.layoutPosition, item)
                }
            } else {
                shopping_cart.visibility = View.VISIBLE
                amount_layout.visibility = View.GONE
            }
            // The product image is loaded for every row, whether or not it has a default SKU.
            loadImage(item.pic, helper.getView(R.id.image))
        }

    }


}
