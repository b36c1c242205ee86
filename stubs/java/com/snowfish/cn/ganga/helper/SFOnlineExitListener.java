// Stand-in for the yijie channel SDK's exit listener.
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
    void onNoExiterProvide();

    void onSDKExit(boolean confirm);
}
