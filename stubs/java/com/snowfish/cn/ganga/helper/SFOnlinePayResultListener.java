// Stand-in for the yijie channel SDK's payment listener.
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
    void onOderNo(String orderNo);

    void onFailed(String msg);

    void onSuccess(String msg);
}
