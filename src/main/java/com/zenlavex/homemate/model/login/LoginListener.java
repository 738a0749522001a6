package com.zenlavex.homemate.model.login;

/**
 * 登录监听
 */
public interface LoginListener {

    /**
     * 登录成功
     *
     * @param userId 用户Id
     */
    void onLoginSuccess(String userId);

    /**
     * 登录失败
     *
     * @param resultCode 错误码
     */
    void onLoginFailed(int resultCode);

    /**
     * 查询家庭失败或服务器数据加载结束
     *
     * @param resultCode 错误码
     */
    void onFamilyFailed(int resultCode);

}
