// Stand-in for the Kalle HTTP client (not served here): only the members this app calls.
package com.yanzhenjie.kalle.simple;

/**
 * The HTTP status and body: succeed() for a 2xx status, failed() otherwise.
 */
public class SimpleResponse<S, F> {

    private final int code;
    private final S succeed;
    private final F failed;

    SimpleResponse(int code, S succeed, F failed) {
        this.code = code;
        this.succeed = succeed;
        this.failed = failed;
    }

    public int code() {
        return code;
    }

    public boolean isSucceed() {
        return code >= 200 && code < 300;
    }

    public S succeed() {
        return succeed;
    }

    public F failed() {
        return failed;
    }
}
