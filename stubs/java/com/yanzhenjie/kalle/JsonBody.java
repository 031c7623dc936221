// Stand-in for the Kalle HTTP client (not served here): only the members this app calls.
package com.yanzhenjie.kalle;

/**
 * A request body of JSON text.
 */
public class JsonBody {

    private final String json;

    public JsonBody(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
