// Stand-in for the YJ SMS billing SDK's listener.
package com.snowfish.cn.ganga.offline.helper;

public interface SFIPayResultListener {
    void onSuccess(String message);

    void onFailed(String message);

    void onCanceled(String message);
}
