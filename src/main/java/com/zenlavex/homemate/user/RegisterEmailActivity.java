package com.zenlavex.homemate.user;

/**
 * 邮箱注册（非 OEM_Korea 版本）：与邮箱验证注册页相同的流程——同意协议、输入邮箱、获取验证码、验证后设置密码。
 */
public class RegisterEmailActivity extends RegisterEmailVerficationfActivity {
}
