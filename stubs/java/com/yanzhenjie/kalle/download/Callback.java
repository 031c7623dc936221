// Stand-in for the Kalle HTTP client (not served here): only the members this app calls.
package com.yanzhenjie.kalle.download;

public interface Callback {

    void onStart();

    void onFinish(String path);

    void onException(Exception e);

    void onCancel();

    void onEnd();
}
