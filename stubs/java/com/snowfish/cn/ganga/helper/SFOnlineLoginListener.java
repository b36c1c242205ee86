// Stand-in for the yijie channel SDK's login listener.
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
    void onLoginSuccess(SFOnlineUser user, Object customParams);

    void onLoginFailed(String msg, Object customParams);

    void onLogout(Object customParams);
}
