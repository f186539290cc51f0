/*
 * Shows the user's collected products in a pull-to-refresh list, with a tag panel that switches
 * the list between the whole collection and its category groups. Each refresh calls getData, which
 * fills the product list and rebuilds the tags. Tag taps change the list locally and make no
 * request. Each product row shows its default SKU's price and spec and can add the product to the
 * cart, then change the quantity in place. Cart and delete calls either post a cart event or
 * reload through getData, and every subscription is handed to addDisposable.
 */
package com.valtabex.android.qiqishengxian.ui.my.collection

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.FrameLayout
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
import com.bramevan.mall.model.OmsCartItem
import com.bramevan.mall.model.PmsSkuStock
import com.bramevan.mall.portal.domain.CartCollectionProduct
import com.bramevan.mall.portal.domain.UmsCollectionItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_collection.*

import org.jetbrains.anko.startActivity

class CollectionActivity : GreenActionBarActivity() {
    /**
     * Both adapters are built on first use, which is inside initRecyclerView, after
     * setContentView.
     */
    private val adapter: Adapter by lazy { Adapter() }
    private val tagAdapter: TagAdapter by lazy { TagAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection)
        setActionBarTitle("我的收藏")
        // Tapping the tag header shows or hides the tag grid. Picking a tag hides it too.
        tagLayout.setOnClickListener {
            tagList.visibility = if (tagList.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        initRecyclerView()
        // This runs after initRecyclerView has set the pull handler, so the first load goes
        // through getData the same way a manual pull does.
        refreshLayout.autoRefresh()
    }


    private fun initRecyclerView() {
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData()
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The product id is passed under Constant.ID to the detail screen.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity<ProductDetailsActivity>(Constant.ID to adapter.data[position].productId)
        }
        val emptyViewRoot = View.inflate(applicationContext, R.layout.list_empty_layout, null)
        adapter.emptyView = emptyViewRoot
        // The position comes from the row's adapterPosition at tap time. cancelCollection removes
        // that row locally once the server confirms.
        adapter.setCartDeleteListener { item, position ->
            cancelCollection(item.productId, position)
        }
        tagList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        tagList.adapter = tagAdapter
        // Choosing a tag only swaps the product list to that tag's collection, with no request.
        // The tag is marked selected by name, so tags sharing a name all highlight.
        tagAdapter.setOnItemClickListener { _, _, position ->
            tagAdapter.selectedItem = tagAdapter.data[position].name
            tagAdapter.notifyDataSetChanged()
            tagText.text = tagAdapter.data[position].name
            adapter.setNewData(tagAdapter.data[position].collection)
            tagList.visibility = View.GONE
        }
        // setData redraws single rows after cart taps. With no change animation, the new quantity
        // replaces the old one without a cross-fade.
        recyclerView.itemAnimator!!.changeDuration = 0
    }

     private fun stopRefresh() {
        //关闭下拉刷新
        refreshLayout.refreshComplete()
        // The whole collection comes in one response, so the adapter is also told there are no
        // more pages.
        adapter.loadMoreEnd()
    }

    private fun getData() {
        val disposable = ApiServiceClient.apiService.getCollectionList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    stopRefresh()
                    // The first tag entry repeats the top-level name, count and product list, so
                    // choosing it brings back the full list.
                    tagText.text = result.data.name
                    val tagList = arrayListOf<UmsCollectionItem>()
                    tagList.add(UmsCollectionItem().apply {
                        name = result.data.name
                        count = result.data.count
                        collection = result.data.collection
                    })
                    tagList.addAll(result.data.categoryCollection)
                    // A reload always shows the top-level list and clears the tag highlight, even
                    // if a category was chosen before the refresh.
                    adapter.setNewData(result.data.collection)
                    tagAdapter.selectedItem = ""
                    tagAdapter.setNewData(tagList)

                }, { error ->
                    stopRefresh()
                    // On failure only the spinner stops; the previous list stays on screen.
                    loge(error.localizedMessage)
                })
        addDisposable(disposable)
    }

    private fun cancelCollection(productId: Long, position: Int) {
        val disposable = ApiServiceClient.apiService.deleteCollectionProduct(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                   adapter.remove(position)
                    // The row is removed at once for feedback. The reload then refreshes the tag
                    // counts and positions.
                    getData()
                }, { error ->

                })
        addDisposable(disposable)
    }

    internal fun addShoppingCart(productId: Long, skuId: Long) {
        if (Constant.IS_LOGIN) {
            val disposable = ApiServiceClient.apiService.addProductToCart(productId, skuId, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                        getData()
                    }, {
                        getData()
                    })
            addDisposable(disposable)
        } else {
            startActivity<LoginActivity>()
        }
    }

    /**
     * On success only the cart event is posted and no reload happens; the row already shows the
     * new number. A failure reloads to drop the local change.
     */
    internal fun updateProductQuantity(cartItem: OmsCartItem) {
        // A quantity below 1 deletes the item: minus at 1 gives 0 and removes the cart line.
        if (cartItem.quantity < 1) {
            deleteProductToCart(cartItem)
        } else {
            val disposable = ApiServiceClient.apiService.updateProductQuantity(cartItem.id!!, cartItem.quantity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                    }, {
                        getData()
                    })
            addDisposable(disposable)
        }
    }

    /**
     * The id is sent as a one-element list. Success needs no redraw, because the row already hides
     * the stepper at quantity 0.
     */
    private fun deleteProductToCart(cartItem: OmsCartItem) {
        val disposable = ApiServiceClient.apiService.cartDelete(mutableListOf(cartItem.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->

                }, { error ->
                    getData()
                })
        addDisposable(disposable)
    }

    /**
     * Rows for collected products, each with price, spec, image, a delete button and an
     * add-to-cart or quantity control.
     */
    inner class Adapter : BaseQuickAdapter<CartCollectionProduct, BaseViewHolder>(R.layout.item_collection_produt_list, null) {
        private var deleteListener: ((item: CartCollectionProduct, position: Int) -> Unit)? = null
        fun setCartDeleteListener(listener: (item: CartCollectionProduct, position: Int) -> Unit) {
            this.deleteListener = listener
        }

        override fun convert(helper: BaseViewHolder, item: CartCollectionProduct) {
            helper.setText(R.id.title, item.productName)
            val amountLayout = helper.getView<ConstraintLayout>(R.id.amount_layout)
            val addShoppingCart = helper.getView<FrameLayout>(R.id.add_shopping_cart)
            //规格数量按钮
            val itemPlus = helper.getView<TextView>(R.id.item_plus)
            val itemLess = helper.getView<TextView>(R.id.item_less)
            val itemNum = helper.getView<TextView>(R.id.itemNum)
            // A reused row keeps the last product's price, spec and add listener until set again.
            helper.setText(R.id.price, "").setText(R.id.spec, "")
            addShoppingCart.setOnClickListener(null)
            // If several SKUs have defaultStatus 1, the last one wins: statuses [0, 1, 1] pick the
            // third. With none, price and spec stay blank and the add button does nothing.
            if (!item.skuStockList.isNullOrEmpty()){
                var defaultSku: PmsSkuStock? = null
                item.skuStockList.forEach {sku ->
                    sku.defaultStatus?.let { status ->
                        if (status == 1) {
                            defaultSku = sku
                        }
                    }
                }
                defaultSku?.let {sku ->
                    //规格
                    helper.setText(R.id.price, sku.price.toDouble().toString())
                    helper.setText(R.id.spec, sku.sp1)
                    addShoppingCart.setOnClickListener {
                        // When not logged in the tap does nothing here, so the login redirect in
                        // addShoppingCart is never reached from this button.
                        if(Constant.IS_LOGIN){
                            addShoppingCart(item.productId, sku.id)
                            // A local cart item with quantity 1 and no id lets the stepper appear
                            // at once. The real id arrives with the reload that follows the add.
                            item.cartItem = OmsCartItem().apply {
                                quantity = 1
                            }
                            setData(helper.layoutPosition,item)
                        }

                    }

                }

            }
            val cartItem = item.cartItem
            //显示数量的加减
            if (cartItem != null && cartItem.quantity > 0) {
                addShoppingCart.visibility = View.GONE
                amountLayout.visibility = View.VISIBLE
                itemNum.text = item.cartItem!!.quantity.toString()
                itemPlus.setOnClickListener {
                    // A line added from this row has no id until the reload after the add: no request yet.
                    if (item.cartItem!!.id == null) return@setOnClickListener
                    // The quantity is changed on the item itself before the request, so the redraw
                    // shows the new number at once; a refused request reloads the list.
                    item.cartItem!!.quantity++
                    updateProductQuantity(item.cartItem!!)
                    setData(helper.layoutPosition, item)

                }
                // Minus at quantity 1 gives 0, which makes updateProductQuantity delete the cart
                // line, and the redraw brings back the add button.
                itemLess.setOnClickListener {
                    if (item.cartItem!!.id == null) return@setOnClickListener
                    item.cartItem!!.quantity--
                    updateProductQuantity(item.cartItem!!)
                    setData(helper.layoutPosition, item)
                }

            }else{
                addShoppingCart.visibility = View.VISIBLE
                amountLayout.visibility = View.GONE
            }
            //加载图片
            loadImage(item.productPic, helper.getView(R.id.image))

            // adapterPosition is read at tap time, so it stays current after earlier rows are
            // removed.
            helper.getView<View>(R.id.delete_button).setOnClickListener {
                deleteListener?.invoke(item, helper.adapterPosition)
            }
        }


    }

    /**
     * Grid of collection groups, each showing its name and count, with the chosen one highlighted.
     */
    inner class TagAdapter : BaseQuickAdapter<UmsCollectionItem, BaseViewHolder>(R.layout.item_collection_tag, null) {
        var selectedItem = ""
        override fun convert(helper: BaseViewHolder, item: UmsCollectionItem) {
            helper.setText(R.id.tag_text, item.name)

            helper.setText(R.id.num, item.count.toString())
            // The selected tag gets the highlight colours and icon instead of its count. Other
            // tags show the count on a plain background.
            if (selectedItem == item.name) {
                helper.getView<ConstraintLayout>(R.id.container).setBackgroundColor(resources.getColor(R.color.tab_selected_bg))
                helper.getView<TextView>(R.id.tag_text).setTextColor(resources.getColor(R.color.tab_selected_color))
                helper.getView<View>(R.id.icon).visibility =  View.VISIBLE
                helper.getView<View>(R.id.num).visibility =  View.GONE
            } else {
                helper.getView<ConstraintLayout>(R.id.container).setBackgroundColor(resources.getColor(R.color.f5))
                helper.getView<TextView>(R.id.tag_text).setTextColor(resources.getColor(R.color.color333))
                helper.getView<View>(R.id.icon).visibility =  View.GONE
                helper.getView<View>(R.id.num).visibility =  View.VISIBLE
            }
        }
    }

}
