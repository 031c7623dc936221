// Stand-in for the Kalle HTTP client (not served here): only the members this app calls.
package com.yanzhenjie.kalle.simple;

/**
 * Callbacks of one request, all on the main thread: onStart, then onResponse or onException,
 * then onEnd.
 */
public abstract class SimpleCallback<S> {

    public void onStart() {
    }

    public abstract void onResponse(SimpleResponse<S, String> response);

    public void onException(Exception e) {
    }

    public void onEnd() {
    }
}
