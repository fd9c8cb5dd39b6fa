/*
 * A Volley request that reads the reply body, optionally decrypts and URL-decodes it, and parses
 * the JSON into the Gson type given at construction. The listener receives the parsed object on
 * the main delivery path. The public constructor always uses GET, and the protected one lets a
 * subclass reuse the parsing with another method. Replies are never cached.
 */
package cn.com.daltalix.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.URLDecoder;

import cn.com.daltalix.oxygen.util.DesUtils;

/**
 * GETs a signed API URL and parses the reply into {@code type} with Gson. An encrypted reply is the
 * DES hex of the URL-encoded JSON, as FileUploader reads it too.
 */
public class GsonListRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Type type;
    private final Response.Listener<T> listener;
    /**
     * Selects the decrypt-then-URL-decode path in parseNetworkResponse.
     */
    private final boolean encrypted;

    public GsonListRequest(String url, Type type, Response.Listener<T> listener,
                           Response.ErrorListener errorListener, boolean encrypted) {
        this(Method.GET, url, type, listener, errorListener, encrypted);
    }

    protected GsonListRequest(int method, String url, Type type, Response.Listener<T> listener,
                              Response.ErrorListener errorListener, boolean encrypted) {
        super(method, url, errorListener);
        this.type = type;
        this.listener = listener;
        this.encrypted = encrypted;
        // With caching off, every call goes to the server.
        setShouldCache(false);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is read as UTF-8 whatever charset header the reply has; trim strips
            // whitespace around the hex text or JSON.
            String body = new String(response.data, "UTF-8").trim();
            if (encrypted) {
                // Decryption comes first and URL-decoding second, undoing the encoding in reverse
                // order. URLDecoder also turns '+' into a space.
                body = URLDecoder.decode(DesUtils.decrypt(body, "YOUR_KEY"), "UTF-8");
            }
            // Gson returns null for an empty body, and null is then delivered to the listener.
            T result = gson.fromJson(body, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure here, whether in charset, decryption, decoding or JSON, becomes a
            // ParseError for the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
