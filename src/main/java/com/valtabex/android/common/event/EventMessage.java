/*
 * Pairs an event kind with an untyped payload so one message class can carry every kind of event.
 * The receiver must know from the state which type, if any, to cast the payload to. Both fields
 * stay mutable after construction, so everyone holding the same instance sees any later change.
 */
package com.valtabex.android.common.event;

public class EventMessage {

    /**
     * The constants are grouped by feature, such as login, payment, shopping cart and push, and
     * they carry no data of their own.
     */
    public enum EventState {
        PayStatusActivity,
        READ_MESSAGE,
        HOMEPAGE_REFRESH,      //首页刷新事件
        ON_BACK,
        LOGIN_SUCCESS,//登录成功
        BACK_HOME,//去首页
        LOGOUT, //退出登陆
        ORDER_CREATED,
        WECHAT_PAY_SUCCESS,
        ALI_PAY_SUCCESS,
        GENERATE_ORDER_SUCCESS,
        PAY_SUCCESS,
        WECHAT_PAY_ERROR,
        ALI_PAY_ERROR,
        COUNTDOWN,
        REGISTERED_OK,//注册成功
        CHANGE_PWD_OK,//修改密码成功
        SWITCH_AREA,
        WECHAT_LOGIN_OK,
        WECHAT_LOGIN_ERR,
        ADD_SHOPPING_CART_OK,
        ADDRESS_REFRESH,
        ADDRESS_SELECTED,//选择地址
        ORDER_REFRESH,
        PERSONAL_INFO_REFRESH,//个人信息修改后刷新
        //---购物车-----------------
        SHOPPING_CAR_SELECTED,
        SHOPPING_CAR_REFRESH,
        SHOPPING_CAR_ADD,
        SHOPPING_CAR_QUANTITY,
        SHOPPING_CAR_CANCEL_SELECTED,
        PUSH_ORDER,     //推送-订单
        PUSH_NOTIFICATION,  //推送-通知
        PUSH_SYSTEM,    //推送-系统
        GO_SHOPPING,
    }

    private EventState mState;
    /**
     * This is declared as Object, so any type or null is accepted, and there is no check that it
     * suits the state.
     */
    private Object mObject;

    /**
     * Neither argument is checked, so a null state is stored as given.
     */
    public EventMessage(EventState state, Object object){
        mState = state;
        mObject = object;
    }

    public EventState getState(){
        return mState;
    }

    /**
     * Changing the state without changing the payload can leave an object that the new state's
     * handlers do not expect.
     */
    public void setState(EventState state){
        mState = state;
    }

    public Object getObject(){
        return mObject;
    }

    public void setObject(Object object){
        mObject = object;
    }
}
