/*
 * Holds, in one lazily created shared instance, whether the channel login is done and which SDK
 * account is signed in.
 */
package com.vallatec.tiantian.yijie;

import com.snowfish.cn.ganga.helper.SFOnlineUser;

/**
 * 保存渠道SDK的登录状态和账号
 */
public class LoginHelper {
    private static LoginHelper sInstance = null;

    private boolean _login = false;
    private SFOnlineUser _user = null;

    public static LoginHelper instance() {
        if (sInstance == null)
            sInstance = new LoginHelper();
        return sInstance;
    }

    public boolean isLogin() {
        return _login;
    }

    public void setLogin(boolean login) {
        _login = login;
    }

    public SFOnlineUser getOnlineUser() {
        return _user;
    }

    /**
     * Answers false, keeping the held account, when another account is already held; null clears it.
     */
    public boolean setOnlineUser(SFOnlineUser user) {
        // Accounts are compared by channelUserId. If "stub-user" is held, "other-user" answers
        // false, while "stub-user" again replaces the object.
        if (user != null && _user != null && !_user.getChannelUserId().equals(user.getChannelUserId()))
            return false;
        _user = user;
        return true;
    }
}
