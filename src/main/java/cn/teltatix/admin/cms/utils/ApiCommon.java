/*
 * Static helper that sends one blocking JSON POST with optional extra headers and timeout,
 * returning the raw body text.
 */
package cn.teltatix.admin.cms.utils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

public class ApiCommon {
    /**
     * POSTs a JSON body and returns the response body, whatever its status.
     */
    public static String postJSON(String url, String json, Map<String, String> headers, Integer timeoutSeconds)
            throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(json));
        // header() appends rather than replaces, so a Content-Type passed here gives the request
        // two values.
        if (headers != null) headers.forEach(request::header);
        // Zero or negative seconds make timeout() throw IllegalArgumentException; on expiry send()
        // throws HttpTimeoutException, an IOException.
        if (timeoutSeconds != null) request.timeout(Duration.ofSeconds(timeoutSeconds));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
