// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): only what the app calls. Downloads are
// real: HttpURLConnection on a pool of worker threads, callbacks on the main thread.
package com.yanzhenjie.nohttp;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The response headers of a request.
 */
public class Headers {

    private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Headers(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null) {
                values.put(e.getKey(), e.getValue());
            }
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
