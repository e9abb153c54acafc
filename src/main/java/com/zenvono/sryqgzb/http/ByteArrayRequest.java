/*
 * Extends BaseRequest so the body is either an object serialized to JSON by fastjson or a
 * multipart form built from a RequestMap. The constructor used decides both: a null RequestMap
 * means the JSON string held by the parent, and otherwise getBody assembles the form in memory on
 * each call. Text fields go first, then files, each part opened by the fixed boundary, and the
 * last part is followed by the closing boundary.
 */
package com.zenvono.sryqgzb.http;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 以JSON（对象）或multipart表单（RequestMap）为请求体的请求，返回结果为字符串
 */
public class ByteArrayRequest extends BaseRequest {

	private static final String BOUNDARY = "----RequestMapBoundary";

	private final RequestMap mRequestMap;

	public ByteArrayRequest(int method, String url, Object obj, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, JSON.toJSONString(obj), listener, errorListener);
		mRequestMap = null;
	}

	public ByteArrayRequest(int method, String url, RequestMap requestMap, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// No string is passed to the parent, because getBody builds the body from the map instead.
		super(method, url, null, listener, errorListener);
		mRequestMap = requestMap;
	}

	@Override
	public String getBodyContentType() {
		// The header's boundary must match the one getBody writes between parts.
		if (mRequestMap == null) {
			return "application/json; charset=utf-8";
		}
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (mRequestMap == null) {
			return super.getBody();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> field : mRequestMap.params.entrySet()) {
				// For example, key title gives --boundary, a Content-Disposition line with
				// name="title", a blank line, then the value and CRLF.
				writePart(out, "name=\"" + field.getKey() + "\"\r\n");
				out.write(field.getValue().getBytes(StandardCharsets.UTF_8));
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			for (Map.Entry<String, File> file : mRequestMap.files.entrySet()) {
				writePart(out, "name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n");
				InputStream in = new FileInputStream(file.getValue());
				// The file's bytes are copied whole into the in-memory body, 8192 bytes per read.
				byte[] buf = new byte[8192];
				for (int len; (len = in.read(buf)) != -1; ) {
					out.write(buf, 0, len);
				}
				in.close();
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			// The closing boundary ends with two extra dashes; with an empty map the body is only
			// this line.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// getBody may only throw AuthFailureError, so read failures leave as unchecked
			// exceptions.
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private void writePart(ByteArrayOutputStream out, String disposition) throws IOException {
		// The extra CRLF after the disposition forms the blank line that ends the part's headers.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n")
				.getBytes(StandardCharsets.UTF_8));
	}
}
