/*
 * A Volley request that sends a string fixed at construction as UTF-8 bytes and passes the reply,
 * decoded as UTF-8, to a single listener. Subclasses can replace getBody and the content type.
 */
package com.zenvono.sryqgzb.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * 以字符串原样作为请求体发送，返回结果为字符串
 */
public class BaseRequest extends Request<String> {

	private final String mBody;

	private final Response.Listener<String> mListener;

	public BaseRequest(int method, String url, String body, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mBody = body;
		mListener = listener;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// A null body gives null, and Volley then writes no request body.
		return mBody == null ? null : mBody.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The reply is decoded as UTF-8 whatever charset the headers name, and its cache entry
		// comes from those headers.
		return Response.success(new String(response.data, StandardCharsets.UTF_8),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
