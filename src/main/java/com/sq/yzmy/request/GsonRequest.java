/*
 * Volley GET request that turns a JSON body into a generic type and hands the result to a
 * listener. The TypeToken keeps the full generic type, such as a page holding a list of models,
 * which a plain Class could not carry. Volley calls parseNetworkResponse on its worker thread and
 * later passes the parsed value to deliverResponse on the main thread.
 */
package com.sq.yzmy.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;

/**
 * GET request whose body, UTF-8 unless the response names a charset, Gson turns into T.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One Gson instance is shared by every request; Gson can be reused across threads.
     */
    private static final Gson GSON = new Gson();
    private final TypeToken<T> mTypeToken;
    private final Response.Listener<T> mListener;

    public GsonRequest(String url, TypeToken<T> typeToken, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mTypeToken = typeToken;
        mListener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Example: a body with no charset in its Content-Type header is decoded as UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = GSON.fromJson(json, mTypeToken.getType());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
