/*
 * Reads the name and password fields and calls login. On success it stores the token in Constant,
 * posts LOGIN_SUCCESS and closes; on failure it shows the server's message. The loading dialog
 * goes up before the call and comes down in both callbacks.
 */
package com.valtabex.android.qiqishengxian.ui.login

import android.os.Bundle
import android.widget.Toast
import com.google.gson.Gson
import com.valtabex.android.common.Constant
import com.valtabex.android.common.base.BaseResultEntity
import com.valtabex.android.common.base.GreenActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loading
import com.valtabex.android.qiqishengxian.R
import com.valtabex.android.qiqishengxian.api.ApiServiceClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.HttpException

/**
 * Signs a member in: on success the token is kept for later calls, LOGIN_SUCCESS is posted and the
 * screen closes; a refusal shows the server's message.
 */
class LoginActivity : GreenActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setActionBarTitle("登录")
        login.setOnClickListener { submit() }
    }

    private fun submit() {
        // The name is trimmed; the password below is sent exactly as typed, spaces included.
        val name = username.text.toString().trim()
        val pwd = password.text.toString()
        // A name of only spaces counts as empty after the trim.
        if (name.isEmpty() || pwd.isEmpty()) {
            toast("请输入会员名和密码")
            return
        }
        // Shown before the request; each callback below hides it first.
        loading(this, true)
        addDisposable(ApiServiceClient.apiService.login(name, pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loading(this, false)
                    // Stored before the event is posted. The client reads Constant.TOKEN on each
                    // request, so screens that call the API on LOGIN_SUCCESS already send it.
                    Constant.TOKEN = it.data
                    Constant.IS_LOGIN = true
                    postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                    finish()
                }, { e ->
                    loading(this, false)
                    // Only an HTTP error response has an error body. Network failures leave this
                    // null and fall back to the exception's message.
                    val body = (e as? HttpException)?.response()?.errorBody()?.string()
                    // The error body is parsed as the server's result wrapper, and only its
                    // message is shown.
                    toast(body?.let { Gson().fromJson(it, BaseResultEntity::class.java).message } ?: e.message)
                }))
    }

    private fun toast(message: String?) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
