/*
 * Builds the home screen: a banner and an ad image, a product list that switches between hot and
 * new items, and a grid of categories, with controls on each product row for adding it to the cart
 * and changing its quantity. getData chains two requests. The first draws the banner and the hot
 * list on the main thread and stores the result in data. The second loads the categories and ends
 * the pull-to-refresh. The tab listeners redraw the list from the stored data and set isHot first.
 * Cart actions call addShoppingCart or updateProductQuantity, and these reload through getData on
 * add or on failure.
 */
package com.valtabex.android.qiqishengxian.ui.homepage

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.valtabex.android.common.BannerGlideImageLoader
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.base.BaseResultEntity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.postEvent
import com.valtabex.android.common.widget.pulltorefresh.PtrFrameLayout
import com.valtabex.android.common.widget.pulltorefresh.PtrHandler
import com.valtabex.android.qiqishengxian.R
import com.valtabex.android.qiqishengxian.api.ApiServiceClient
import com.valtabex.android.qiqishengxian.ui.login.LoginActivity
import com.valtabex.android.qiqishengxian.ui.my.collection.CollectionActivity
import com.valtabex.android.qiqishengxian.ui.my.message.MessageActivity
import com.valtabex.android.qiqishengxian.ui.sort.ProductDetailsActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bramevan.mall.model.OmsCartItem
import com.bramevan.mall.model.PmsProductCategory
import com.bramevan.mall.model.PmsSkuStock
import com.bramevan.mall.portal.domain.HomeContentResult
import com.bramevan.mall.portal.domain.StockProduct
import com.youth.banner.BannerConfig

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_homepage.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.support.v4.startActivity

class HomePageFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_homepage, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setStatusBar(titleLayout)
        // Each pull-to-refresh runs the full two-request load again; the extra getData call below
        // does the first load when the view is created.
        refreshLayout.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData()
            }
        })
        getData()
        homeRecommended.setOnClickListener {
            startActivity<HomeRecommendedActivity>()
        }
        homeNewDishes.setOnClickListener {
            startActivity<HomeNewDishesActivity>()
        }
        searchLayout.setOnClickListener {
            startActivity<SearchActivity>()
        }
        // Pulling can only start a refresh while the scroll view is at its very top, so dragging
        // down inside scrolled content just scrolls it.
        scrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            refreshLayout.isEnabled = scrollY == 0
        }
        messageLayout.setOnClickListener {
            startActivity<MessageActivity>()
        }
        homeCollection.setOnClickListener {
            startActivity<CollectionActivity>()
        }
        // Switching tabs uses the stored data and sends no request, so it shows whatever the last
        // successful load returned.
        recommendedSelectedView.setOnClickListener {
            if (!::data.isInitialized) return@setOnClickListener
            isHot = true
            initProductList(data.hotProductList)
        }
        newDishesSelectedView.setOnClickListener {
            if (!::data.isInitialized) return@setOnClickListener
            isHot = false
            initProductList(data.newProductList)
        }
    }

    /**
     * homeContent runs on io and its result is drawn on the main thread in doOnNext. Only after
     * that does the category request run, with the fixed argument 0L. A failure in either request
     * only stops the refresh indicator and leaves the screen as it was. If the first request
     * fails, data keeps its old value or stays unassigned.
     */
    private fun getData() {
        addDisposable(ApiServiceClient.apiService.homeContent
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    initBanner(it)
                    data = it.data
                    // Each reload, including the ones started by cart actions, switches back to
                    // the hot tab even if the new tab was showing.
                    isHot = true
                    initProductList(data.hotProductList)
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    ApiServiceClient.apiService.getProductCateList(0L)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    refreshLayout.refreshComplete()
                    initSortList(it)
                    // HOMEPAGE_REFRESH is posted only when both requests succeed.
                    postEvent(EventMessage.EventState.HOMEPAGE_REFRESH, "")
                }, {
                    refreshLayout.refreshComplete()
                }))
    }

    /**
     * Picks which tab image is marked selected in initProductList, so callers set it before they
     * call that method.
     */
    private var isHot = true;
    /**
     * Assigned only in getData. The tab click listeners read it, so they do nothing until one
     * load has succeeded.
     */
    private lateinit var data: HomeContentResult
    /**
     * Builds a new adapter and layout manager on every call, so row state lives only in the
     * StockProduct objects held in data. Vertical scrolling is turned off so that the outer
     * NestedScrollView scrolls the whole page.
     */
    private fun initProductList(list: List<StockProduct>) {
        if (isHot) {
            recommendedSelectedView.backgroundResource = R.mipmap.icon_recommended_selected
            newDishesSelectedView.backgroundResource = R.mipmap.icon_new_dishes_unselected
        } else {
            recommendedSelectedView.backgroundResource = R.mipmap.icon_recommended_unselected
            newDishesSelectedView.backgroundResource = R.mipmap.icon_new_dishes_selected
        }

        var productAdapter = Adapter(list)
        recommendedRecyclerView.layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recommendedRecyclerView.adapter = productAdapter
        productAdapter.setOnItemClickListener { _, _, position ->
            startActivity<ProductDetailsActivity>(Constant.ID to productAdapter.data[position].id)
        }
    }

    /**
     * Four-column grid that does not scroll by itself. A tap posts GO_SHOPPING with the tapped
     * category object and does not open a screen here.
     */
    private fun initSortList(it: BaseResultEntity<List<PmsProductCategory>>) {
        sortList.layoutManager = object : StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val adapter = HomeSortAdapter(it.data)
        sortList.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->

            postEvent(EventMessage.EventState.GO_SHOPPING, adapter.data[position])
        }
    }

    /**
     * The banner images come from advertiseList in order. Only the first entry of
     * recommendAdvertiseList feeds adImage. For both, linkTo 0 to 3 chooses the screen to open,
     * and any other value makes a tap do nothing.
     */
    private fun initBanner(it: BaseResultEntity<HomeContentResult>) {

        val homeContentResult = it.data
        val list = homeContentResult.advertiseList
        var picList = list.map { it.pic }
        // With an empty recommendAdvertiseList, adImage keeps whatever image and click listener an
        // earlier load gave it.
        if (homeContentResult.recommendAdvertiseList.size > 0) {
            val homeAdvertise = homeContentResult.recommendAdvertiseList.get(0);
            loadImage(homeAdvertise.pic, R.mipmap.bg_home_item, adImage)
            adImage.setOnClickListener {
                when (homeAdvertise.linkTo) {
                    0 -> {
                        startActivity<HomeNewDishesActivity>()
                    }
                    1 -> {
                        startActivity<HomeRecommendedActivity>()
                    }
                    2 -> {
                        startActivity<WebActivity>("url" to homeAdvertise.url)
                    }
                    3 -> {
                        startActivity<ProductListActivity>("url" to homeAdvertise.url)
                    }
                }
            }
        }
        // The click lambda indexes the list from this same load, so banner position i matches
        // advertiseList[i].
        banner.setImageLoader(BannerGlideImageLoader())
                .setImages(picList)
                .setBannerStyle(BannerConfig.NOT_INDICATOR)
                .isAutoPlay(true)
                .setDelayTime(4000)
                .setOnBannerListener { i: Int ->
                    when (list[i].linkTo) {
                        0 -> {
                            startActivity<HomeNewDishesActivity>()
                        }
                        1 -> {
                            startActivity<HomeRecommendedActivity>()
                        }
                        2 -> {
                            startActivity<WebActivity>("url" to list[i].url)
                        }
                        3 -> {
                            startActivity<ProductListActivity>("url" to list[i].url)
                        }
                    }
                }.start()
        // The total is the number of ads, for example 5 ads show "5". currentPage is set only
        // while a page scrolls, so it stays blank until the first scroll.
        totalPage.text = list.size.toString();

        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                UI {
                    // Positions start at zero, so the first page, at position 0, is shown as "1".
                    currentPage.text = (position + 1).toString()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

        })

    }

    /**
     * When logged in, adds one unit of the given SKU. On success it posts SHOPPING_CAR_ADD and
     * reloads. On failure it also reloads, so a row drawn ahead of the reply goes back to what the
     * server returns. When not logged in, it only opens LoginActivity.
     */
    internal fun addShoppingCart(productId: Long, skuId: Long) {
        //是否登录
        if (Constant.IS_LOGIN) {
            addDisposable(ApiServiceClient.apiService.addProductToCart(productId, skuId, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                        // The reload is what gives the new cart line its id; the plus and minus
                        // buttons ignore taps until that id is present.
                        getData()
                    }, { _: Throwable -> getData() }))
        } else {

            startActivity<LoginActivity>()
        }
    }

    /**
     * A quantity of zero or less removes the line instead of updating it, for example minus tapped
     * at 1 gives 0 and a delete. A successful update posts SHOPPING_CAR_ADD without reloading, and
     * a failure reloads.
     */
    internal fun updateProductQuantity(cartItem: OmsCartItem) {
        if (cartItem.quantity <= 0) {
            deleteProductToCart(cartItem)
        } else
            addDisposable(ApiServiceClient.apiService.updateProductQuantity(cartItem.id, cartItem.quantity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        postEvent(EventMessage.EventState.SHOPPING_CAR_ADD, "")
                    }, { _: Throwable -> getData() }))

    }

    /**
     * Success does nothing more, because the row was already redrawn on the device with the add
     * button. Only a failure reloads.
     */
    private fun deleteProductToCart(cartItem: OmsCartItem) {
        addDisposable(ApiServiceClient.apiService.cartDelete(mutableListOf(cartItem.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, { _: Throwable -> getData() }))

    }

    /**
     * One grid cell per category, showing its name and icon.
     */
    inner class HomeSortAdapter(list: List<PmsProductCategory>) : BaseQuickAdapter<PmsProductCategory, BaseViewHolder>(R.layout.item_home_sort, list) {
        override fun convert(helper: BaseViewHolder, item: PmsProductCategory) {
            helper.setText(R.id.text, item.name)
            loadImage(item.icon, helper.getView(R.id.image))

        }
    }

    /**
     * One row per product, with add-to-cart and plus/minus controls. Every change to the cart
     * updates item.cartItem first and then redraws the row with setData.
     */
    inner class Adapter(list: List<StockProduct>) : BaseQuickAdapter<StockProduct, BaseViewHolder>(R.layout.item_home_produt_list, list) {
        override fun convert(helper: BaseViewHolder, item: StockProduct) {
            helper.setText(R.id.title, item.name)
            var amount_layout = helper.getView<ConstraintLayout>(R.id.amount_layout)
            val add_shopping_cart = helper.getView<FrameLayout>(R.id.add_shopping_cart)
            val item_plus = helper.getView<TextView>(R.id.item_plus)
            val item_less = helper.getView<TextView>(R.id.item_less)
            val item_amount = helper.getView<TextView>(R.id.item_amount)
            // A reused row keeps the last product's price, spec and add listener until set again.
            helper.setText(R.id.price, "").setText(R.id.spec, "")
            add_shopping_cart.setOnClickListener(null)
            var skuStock: PmsSkuStock? = null;

            // If no SKU has defaultStatus 1, the price and spec stay blank and the add button,
            // although visible, does nothing.
            if (item.skuStockList != null && item.skuStockList.isNotEmpty()) {
                // the last SKU marked as default wins
                for (mSku in item.skuStockList) {
                    if (mSku.defaultStatus == 1)
                        skuStock = mSku
                }
                if (skuStock != null) {
                    helper.setText(R.id.price, skuStock.price.toDouble().toString())
                    helper.setText(R.id.spec, skuStock.sp1)
                    // Shows the result before the server answers: a local cart item with quantity
                    // 1 is attached and the row redrawn, so the amount controls appear at once.
                    add_shopping_cart.setOnClickListener {
                        if (Constant.IS_LOGIN) {
                            addShoppingCart(item.id, skuStock.id)
                            val cart = OmsCartItem()
                            cart.quantity = 1
                            item.cartItem = cart
                            this.setData(helper.layoutPosition, item)
                        } else {

                            startActivity<LoginActivity>()
                        }
                    }
                }
            }
            // The amount controls replace the add button only while the cart quantity is positive,
            // and a quantity of zero or less shows the add button again.
            if (item.cartItem != null && item.cartItem.quantity > 0) {
                add_shopping_cart.visibility = View.GONE
                amount_layout.visibility = View.VISIBLE
                item_amount.text = item.cartItem.quantity.toString()
                item_plus.setOnClickListener {
                    // A line added from this row has no id until the reload after the add: no request yet.
                    if (item.cartItem.id == null) return@setOnClickListener
                    // For example, quantity 2 becomes 3, is sent to the server and the row redraws
                    // showing 3.
                    item.cartItem.quantity = item.cartItem.quantity + 1
                    updateProductQuantity(item.cartItem)
                    this.setData(helper.layoutPosition, item)
                }
                item_less.setOnClickListener {
                    if (item.cartItem.id == null) return@setOnClickListener
                    // At quantity 1 this gives 0, which updateProductQuantity sends to delete, and
                    // the redraw shows the add button again.
                    item.cartItem.quantity = item.cartItem.quantity - 1
                    updateProductQuantity(item.cartItem)
                    this.setData(helper.layoutPosition, item)
                }
            } else {
                add_shopping_cart.visibility = View.VISIBLE
                amount_layout.visibility = View.GONE

            }
            // The product image is set on every bind, whether or not a default SKU was found.
            loadImage(item.pic, helper.getView(R.id.image))
        }

    }
}
