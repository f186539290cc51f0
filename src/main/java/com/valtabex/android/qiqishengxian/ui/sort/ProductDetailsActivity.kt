/*
 * Fetches one product by the id extra and fills the name, picture, price and spec views. The price
 * and spec come from the product's default SKU.
 */
package com.valtabex.android.qiqishengxian.ui.sort

import android.os.Bundle
import com.bramevan.mall.portal.domain.StockProduct
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.GreenActionBarActivity
import com.valtabex.android.common.loadImage
import com.valtabex.android.qiqishengxian.R
import com.valtabex.android.qiqishengxian.api.ApiServiceClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_product_details.*

/**
 * The product whose id comes in [Constant.ID]: name, picture, and its default SKU's price and spec.
 */
class ProductDetailsActivity : GreenActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        setActionBarTitle("商品详情")
        // A missing extra asks for id 0.
        addDisposable(ApiServiceClient.apiService.getProductDetail(intent.getLongExtra(Constant.ID, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ show(it.data) }, { loge(it.localizedMessage) }))
    }

    private fun show(product: StockProduct) {
        productName.text = product.name
        loadImage(product.pic, image)
        // the last SKU marked as default, as the lists show it
        product.skuStockList?.lastOrNull { it.defaultStatus == 1 }?.let {
            price.text = it.price.toDouble().toString()
            spec.text = it.sp1
        }
    }
}
