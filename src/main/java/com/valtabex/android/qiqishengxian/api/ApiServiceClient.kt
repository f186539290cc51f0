package com.valtabex.android.qiqishengxian.api

import com.valtabex.android.common.Constant
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The API of the server at [Constant.SERVER_URL], built on first use; once logged in, every call
 * carries the login's token.
 */
object ApiServiceClient {
    private val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = Constant.TOKEN
                val request = chain.request()
                chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build())
            }
            .build()

    private fun create(baseUrl: String): ApiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)

    val apiService: ApiService by lazy { create(Constant.SERVER_URL + "portal/") }

    /** The same API from the server's root, for urls given whole, such as "portal" + an advert's url. */
    val urlApiService: ApiService by lazy { create(Constant.SERVER_URL) }
}
