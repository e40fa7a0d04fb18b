package com.jm.jy.backinterface;

/**
 * 登录页切换 fragment 的回调(由 LoginActivity 实现)
 */
public interface SelectFragmentCallBack {
    /**
     * @param username 输入的号码
     * @param index    -1 登录(第一步);0、2 显示登录页
     */
    void selectLoginFragment(String username, int index);
}
