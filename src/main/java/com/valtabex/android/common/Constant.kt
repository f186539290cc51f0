package com.valtabex.android.common

object Constant {
    /** The extra that carries a product id. */
    const val ID = "id"

    /** False until a login succeeds. */
    @JvmField
    var IS_LOGIN = false

    /** The token of that login, sent with every API call. */
    @JvmField
    var TOKEN: String? = null

    /** The mall server's root address: this machine, unless the system property mall.server names another. */
    @JvmField
    var SERVER_URL: String = System.getProperty("mall.server", "http://127.0.0.1:8085/")
}
