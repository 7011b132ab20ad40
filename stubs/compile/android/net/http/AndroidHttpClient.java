/*
 * Compile-time stand-in for android.net.http.AndroidHttpClient, which lives in Android's legacy
 * Apache HTTP library that no served package provides. BusinessRequest only reaches it below API
 * level 9, so this class is never loaded at run time and is not packaged: it carries just the one
 * member BusinessRequest calls.
 */
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {

    /** Stand-in only: never called at run time. */
    public static AndroidHttpClient newInstance(String userAgent) {
        throw new UnsupportedOperationException("compile-time stand-in");
    }
}
