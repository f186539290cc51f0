/*
 * Declares the server's portal calls for Retrofit, each answering an RxJava Observable of the
 * server's result wrapper. Paths are relative to the base url that ApiServiceClient gives. The
 * exception is getBannerProductList, whose @Url is resolved from the server's root through
 * urlApiService. The login call answers the token that the client then attaches to every later
 * request.
 */
package com.valtabex.android.qiqishengxian.api;

import com.bramevan.mall.model.OmsCartItem;
import com.bramevan.mall.model.PmsProductCategory;
import com.bramevan.mall.model.UmsMemberMessage;
import com.bramevan.mall.portal.domain.CommonPage;
import com.bramevan.mall.portal.domain.HomeContentResult;
import com.bramevan.mall.portal.domain.StockProduct;
import com.bramevan.mall.portal.domain.UmsCollectionResult;
import com.valtabex.android.common.base.BaseResultEntity;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The mall server's portal API. Cart, collection and message calls need a login: {@link ApiServiceClient}
 * sends its token with every call.
 */
public interface ApiService {

    /**
     * The whole home page content in one call.
     */
    @GET("home/content")
    Observable<BaseResultEntity<HomeContentResult>> getHomeContent();

    @GET("product/categoryList/{parentId}")
    Observable<BaseResultEntity<List<PmsProductCategory>>> getProductCateList(@Path("parentId") Long parentId);

    @GET("home/hotProductList")
    Observable<BaseResultEntity<List<StockProduct>>> getHotProductList();

    @GET("home/newProductList")
    Observable<BaseResultEntity<List<StockProduct>>> getNewProductList();

    /**
     * sort: 0 综合, 1 新品, 2 销量, 3 价格降序, 4 价格升序; pageNum starts at 1.
     */
    @GET("product/search")
    Observable<BaseResultEntity<CommonPage<StockProduct>>> getProductList(@Query("keyword") String keyword,
            @Query("productCategoryId") Long productCategoryId, @Query("sort") int sort,
            @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * The product list behind an advert: url is "portal" + the advert's url, from the server's root.
     */
    @GET
    Observable<BaseResultEntity<List<StockProduct>>> getBannerProductList(@Url String url);

    /**
     * ProductDetailsActivity passes its id extra here, or 0 when the extra is missing.
     */
    @GET("product/detail/{id}")
    Observable<BaseResultEntity<StockProduct>> getProductDetail(@Path("id") Long id);

    /**
     * Needs the token that ApiServiceClient adds. Both the cart screen and the tests read the cart
     * through this call.
     */
    @GET("cart/list")
    Observable<BaseResultEntity<List<OmsCartItem>>> getCartList();

    @FormUrlEncoded
    @POST("cart/add")
    Observable<BaseResultEntity<Object>> addProductToCart(@Field("productId") Long productId,
            @Field("productSkuId") Long productSkuId, @Field("quantity") int quantity);

    /**
     * Sends the id and the quantity in the query string, although the call changes the cart.
     */
    @GET("cart/update/quantity")
    Observable<BaseResultEntity<Object>> updateProductQuantity(@Query("id") Long id, @Query("quantity") int quantity);

    /**
     * Retrofit repeats the query name for each list element, so ids 3 and 5 go as ids=3&ids=5. The
     * tests pass cart line ids here.
     */
    @POST("cart/delete")
    Observable<BaseResultEntity<Object>> cartDelete(@Query("ids") List<Long> ids);

    /**
     * One call answers both the flat collection and its groups by category.
     */
    @GET("member/collection/list")
    Observable<BaseResultEntity<UmsCollectionResult>> getCollectionList();

    /**
     * Takes the product's id, not the id field of the collection entry.
     */
    @POST("member/collection/delete")
    Observable<BaseResultEntity<Object>> deleteCollectionProduct(@Query("productId") Long productId);

    /**
     * Needs a login, like the cart calls.
     */
    @GET("member/message/list")
    Observable<BaseResultEntity<List<UmsMemberMessage>>> getMessageList();

    /**
     * Answers the token that later calls carry.
     */
    @FormUrlEncoded
    @POST("sso/login")
    Observable<BaseResultEntity<String>> login(@Field("username") String username, @Field("password") String password);
}
