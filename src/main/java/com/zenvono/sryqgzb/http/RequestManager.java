/*
 * Process-wide singleton that builds Volley requests, attaches headers and a retry policy, and
 * reports results through listener callbacks. init must run once before any request. It installs,
 * as the HttpsURLConnection default, a socket factory that validates servers against the
 * certificate in assets/root.crt, and it creates the queue; without the queue every request method
 * throws NullPointerException. The post, postHeader and getHeader helpers pick a method and header
 * map and then call the request overloads. Those overloads wrap the caller's RequestListener in a
 * LoadListener, bind the request to a StringLoadController, call onStart and enqueue it.
 */
package com.zenvono.sryqgzb.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvono.sryqgzb.BaseResp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class RequestManager {

	/**
	 * When true, every callback prints its arguments to standard output, including request
	 * payloads and response bodies.
	 */
	public static boolean DEBUG = true;

	/**
	 * Initial timeout of 30 000 ms. With one retry and a backoff multiplier of 1.0, Volley raises
	 * the retry's timeout to 60 000 ms, so one request can wait about 90 s in total before the
	 * error path runs.
	 */
	private static final int TIMEOUT_COUNT = 30 * 1000;

	private static final int RETRY_TIMES = 1;

    /**
     * Read when a header map is built, so a change affects only requests created afterwards.
     */
    public static  String TOKEN = "";

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	private static volatile RequestManager instance;

	private Context mContext;

	private RequestQueue mRequestQueue = null;

	/**
	 * Asset file read by initSSLSocketFactory; it must hold one X.509 certificate.
	 */
	private String mCRTFileName = "root.crt";

	boolean isGetTokenIng = false;

	private RequestManager() {

	}

	public void init(Context context) {
		// mContext is set first because initSSLSocketFactory opens the certificate asset through
		// it.
		mContext = context;
		// 使用assets中的根证书校验HTTPS连接
		SSLSocketFactory sslSocketFactory = initSSLSocketFactory();
		// If the certificate cannot be loaded, the factory is null and the platform default stays
		// in place. Otherwise the setting is process-wide and applies to every HttpsURLConnection
		// opened afterwards.
		if (sslSocketFactory != null)
			HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
		mRequestQueue = Volley.newRequestQueue(context);
	}


	/**
	 * The unsynchronised first test avoids locking once the instance exists, and the second test
	 * inside the lock stops two threads from creating two instances.
	 */
	public static RequestManager getInstance() {
		if (instance == null) {
			synchronized (RequestManager.class) {
				if (instance == null) {
					instance = new RequestManager();
				}
			}
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}


	/**
	 * Resolves to the Map overload of request, so reqData is sent as form parameters with an empty
	 * header map.
	 */
	public LoadController post(final String url, Map<String, String> reqData, final RequestListener requestListener, int actionId) {
		return request(Request.Method.POST, url, reqData, requestListener, actionId,new HashMap<String, String>());
	}

	/**
	 * Same as post with a Map, plus the CCM-Authorization header taken from TOKEN.
	 */
	public LoadController postHeader(final String url, Map<String, String> reqData, final RequestListener requestListener, int actionId) {
		HashMap<String, String> headers = new HashMap();
		headers.put("CCM-Authorization", TOKEN);
		return request(Request.Method.POST, url, reqData, requestListener, actionId,headers);
	}
    /**
     * Uses the caller's header map exactly as given; null is accepted, since getHeaders then
     * returns an empty map.
     */
    public LoadController postHeader(final String url, HashMap<String, String> headers, Object obj, final RequestListener requestListener, int actionId) {
		return request(Request.Method.POST, url, obj, requestListener, actionId,headers);
	}

	/**
	 * Overload choice follows the argument's static type. A Map declared as Map picks the Map
	 * version above and becomes form parameters, while one declared as Object lands here and goes
	 * through ByteArrayRequest with a JSON content type.
	 */
	public LoadController post(final String url, Object obj, final RequestListener requestListener, int actionId) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		return request(Request.Method.POST, url, obj, requestListener, actionId,headers);
	}
	public LoadController postHeader(final String url,  Object obj, final RequestListener requestListener, int actionId) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("CCM-Authorization", TOKEN);
		return request(Request.Method.POST, url, obj, requestListener, actionId,headers);
	}

	/**
	 * GET counterpart of postHeader; UpdateUtil passes an empty string as obj.
	 */
	public LoadController getHeader(final String url,  Object obj, final RequestListener requestListener, int actionId) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("CCM-Authorization", TOKEN);
		return request(Request.Method.GET, url, obj, requestListener, actionId,headers);
	}

	public LoadController post(final String url, Object obj, final RequestListener requestListener, int actionId,HashMap<String, String> headers) {
		return request(Request.Method.POST, url, obj, requestListener, actionId,headers);
	}

	/**
	 * Posts a raw string body through BaseRequest without the -401 check that the request
	 * overloads apply; requestListener must be non-null.
	 */
	public LoadController postString(final String url, final String requestBody, final RequestListener requestListener,
									 int actionId, final HashMap<String, String> headers) {
		if (requestListener == null) {
			throw new NullPointerException();
		}
		LoadListener loadListener = new LoadListener() {
			@Override
			public void onSuccess(String subUrl, String resType, int actionId) {
				if (DEBUG) {
					System.out.println("onSuccess:" + subUrl);
					System.out.println("onSuccess:" + resType);
					System.out.println("onSuccess:" + actionId);
				}

				requestListener.onSuccess(subUrl, resType, actionId);
			}

			@Override
			public void onStart() {
				if (DEBUG) {
					System.out.println("onStart:" + requestBody);
					System.out.println("onStart:" + url);
					System.out.println("onStart:" + actionId);
				}
				requestListener.onRequest(url, actionId);
			}

			@Override
			public void onError(String subUrl, String resType, int actionId) {
				if (DEBUG) {
					System.out.println("onError:" + subUrl);
					System.out.println("onError:" + resType);
					System.out.println("onError:" + actionId);
				}
				requestListener.onError(subUrl, resType, actionId);
			}
		};
		StringLoadController loadController = new StringLoadController(loadListener, actionId);
		BaseRequest request = new BaseRequest(Request.Method.POST, url, requestBody,
				loadController, loadController) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				if (headers != null) {
					return headers;
				}
				return new HashMap<String, String>();
			}
		};
		// Caching is switched off here and in upload, whereas the request overloads keep Volley's
		// default.
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_COUNT, RETRY_TIMES, 1.0f));
		// Binding before enqueueing lets cancel on the returned controller reach this request.
		loadController.bindRequest(request);
		if (mRequestQueue == null) {
			throw new NullPointerException();
		}
		// onStart runs on the caller's thread before the request is queued, so onRequest comes
		// before any result.
		loadListener.onStart();
		mRequestQueue.add(request);
		return loadController;
	}

	/**
	 * Wraps the listener in the same debug-printing adapter as postString, then delegates to the
	 * LoadListener overload with POST.
	 */
	public LoadController upload(String url, RequestMap requestMap,
								 final RequestListener requestListener, int actionId) {
		return upload(Request.Method.POST, url, requestMap, new LoadListener() {
			@Override
			public void onSuccess(String subUrl, String resType, int actionId) {
				if (DEBUG) {
					System.out.println("onSuccess:" + subUrl);
					System.out.println("onSuccess:" + resType);
					System.out.println("onSuccess:" + actionId);
				}

				requestListener.onSuccess(subUrl, resType, actionId);
			}

			@Override
			public void onStart() {
				if (DEBUG) {
					System.out.println("onStart:" + requestMap);
					System.out.println("onStart:" + url);
					System.out.println("onStart:" + actionId);
				}
				requestListener.onRequest(url, actionId);
			}

			@Override
			public void onError(String subUrl, String resType, int actionId) {
				if (DEBUG) {
					System.out.println("onError:" + subUrl);
					System.out.println("onError:" + resType);
					System.out.println("onError:" + actionId);
				}
				requestListener.onError(subUrl, resType, actionId);
			}
		}, actionId);
	}

	public LoadController upload(int methord, String url, final RequestMap requestMap, LoadListener loadListener,
								 int actionId) {
		if (loadListener == null) {
			throw new NullPointerException();
		}
		StringLoadController loadController = new StringLoadController(loadListener, actionId);
		Request request = null;
		if (requestMap != null) {
			request = new ByteArrayRequest(methord, url, requestMap, loadController,
					loadController) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// The comparison with the empty map always succeeds, so every call returns a
					// new empty HashMap and upload requests carry no custom headers or token.
					Map<String, String> headers = Collections.emptyMap();
					if (headers == null || headers.equals(Collections.emptyMap())) {
						headers = new HashMap<String, String>();
					}
					return headers;
				}
			};
			request.setShouldCache(false);
		}
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_COUNT, RETRY_TIMES, 1.0f));
		loadController.bindRequest(request);
		if (mRequestQueue == null) {
			throw new NullPointerException();
		}
		loadListener.onStart();
		mRequestQueue.add(request);
		return loadController;
	}

	/**
	 * Object payload path, whose adapter inspects each successful body before passing it on.
	 */
	public LoadController request(int methord, final String url, Object obj, final RequestListener requestListener,
								  int actionId, final HashMap<String, String> headers) {
		return request(methord, url, obj, new LoadListener() {

			@Override
			public void onSuccess(String subUrl, String resType, int actionId) {
				if (DEBUG) {
					System.out.println("onSuccess:" + subUrl );
					System.out.println("onSuccess:" + resType );
					System.out.println("onSuccess:" + actionId );
				}
				// The body is parsed as BaseResp. A code of "-401" calls getToken and reports
				// onError with a fixed retry-later message instead of the body. Anything that
				// throws here, such as a body that is not JSON or a null code, falls into the
				// catch and is delivered to onSuccess unchanged.
				try {
					BaseResp baseResp = JSON.parseObject(subUrl, BaseResp.class);
					if(baseResp.getCode().equals("-401")){
						getToken();
						requestListener.onError("请稍后重试", resType, actionId);
					} else {
						requestListener.onSuccess(subUrl, resType, actionId);
					}
				} catch (Exception e) {
					requestListener.onSuccess(subUrl, resType, actionId);
				}


			}

			@Override
			public void onStart() {
				if (DEBUG) {
					System.out.println("onStart:" + obj );
					System.out.println("onStart:" + url );
					System.out.println("onStart:" + actionId );
				}
				requestListener.onRequest(url, actionId);
			}

			@Override
			public void onError(String subUrl, String resType, int actionId) {
				if (DEBUG) {
					System.out.println("onError:" + subUrl );
					System.out.println("onError:" + resType );
					System.out.println("onError:" + actionId );
				}
				requestListener.onError(subUrl, resType, actionId);

			}
		}, actionId,headers);

	}

	/**
	 * Map payload version of the adapter above, with the same -401 handling; it resolves to the
	 * StringRequest overload below.
	 */
	public LoadController request(int methord, final String url, Map<String, String> reqData, final RequestListener requestListener,
								  int actionId, final HashMap<String, String> headers) {
		return request(methord, url, reqData, new LoadListener() {

			@Override
			public void onSuccess(String subUrl, String resType, int actionId) {
				if (DEBUG) {
					System.out.println("onSuccess:" + subUrl );
					System.out.println("onSuccess:" + resType );
					System.out.println("onSuccess:" + actionId );
				}
				try {
					BaseResp baseResp = JSON.parseObject(subUrl, BaseResp.class);
					if(baseResp.getCode().equals("-401")){
						getToken();
						requestListener.onError("请稍后重试", resType, actionId);
					} else {
						requestListener.onSuccess(subUrl, resType, actionId);
					}
				} catch (Exception e) {
					requestListener.onSuccess(subUrl, resType, actionId);
				}


			}

			@Override
			public void onStart() {
				if (DEBUG) {
					System.out.println("onStart:" + reqData );
					System.out.println("onStart:" + url );
					System.out.println("onStart:" + actionId );
				}
				requestListener.onRequest(url, actionId);
			}

			@Override
			public void onError(String subUrl, String resType, int actionId) {
				if (DEBUG) {
					System.out.println("onError:" + subUrl );
					System.out.println("onError:" + resType );
					System.out.println("onError:" + actionId );
				}
				requestListener.onError(subUrl, resType, actionId);

			}
		}, actionId,headers);

	}

	/**
	 * Builds a ByteArrayRequest carrying object, with the one StringLoadController passed as both
	 * its success and its error listener.
	 */
	public LoadController request(int methord, String url, Object object, LoadListener requestListener, int actionId,HashMap<String, String>headers) {
		if (requestListener == null) {
			throw new NullPointerException("null requestListener");
		}
		StringLoadController loadController = new StringLoadController(requestListener, actionId);
		ByteArrayRequest request = new ByteArrayRequest(methord, url, object, loadController, loadController) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// A null header map yields an empty one rather than a failure.
				if (headers != null) {
					return headers;
				}
				return new HashMap<String, String>();
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_COUNT, RETRY_TIMES, 1.0f));
		loadController.bindRequest(request);
		if (mRequestQueue == null) {
			throw new NullPointerException("null RequestQueue");
		}
		requestListener.onStart();
		mRequestQueue.add(request);
		return loadController;
	}

	/**
	 * Sends params as form fields through StringRequest; Volley sends no body when the map is null
	 * or empty.
	 */
	public LoadController request(int methord, String url, final Map<String, String> params, LoadListener loadListener,
								  int actionId, final HashMap<String, String> headers) {
		if (loadListener == null) {
			throw new NullPointerException("null requestListener");
		}
		StringLoadController loadController = new StringLoadController(loadListener, actionId);
		StringRequest request = new StringRequest(methord, url, loadController,
				loadController) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				if (headers != null) {
					return headers;
				}
				return new HashMap<String, String>();
			}
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// 200 and 304 both succeed, with the bytes decoded in the platform default
				// charset. Any other code, for example 201 or 500, becomes a VolleyError whose
				// cause message is the status number as text, such as "500".
				int statusCode = response.statusCode;
				String str = "";
				switch (statusCode) {
					case 200:
						return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
					case 304:
						return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
					default:
						str = statusCode + "";
						Throwable throwable = new Throwable(str);
						return Response.error(new VolleyError(throwable));
				}
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_COUNT, RETRY_TIMES, 1.0f));
		loadController.bindRequest(request);
		if (mRequestQueue == null) {
			throw new NullPointerException("null RequestQueue");
		}
		loadListener.onStart();
		mRequestQueue.add(request);
		return loadController;
	}

	/**
	 * Reads one X.509 certificate from assets into an empty in-memory KeyStore under the alias
	 * "ca" and builds trust managers from it. It returns a TLS socket factory that uses them; on
	 * any of the listed exceptions it prints the trace and returns null.
	 */
	private SSLSocketFactory initSSLSocketFactory() {
		SSLSocketFactory sslSocketFactory = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = mContext.getAssets().open(mCRTFileName);
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				// Closing in finally releases the stream even when parsing fails; a failure to
				// close is only printed.
				try {
					caInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null arguments creates an empty keystore, so the only entry it holds is
			// the one added next.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null, tmf.getTrustManagers(), null);
			sslSocketFactory = sslcontext.getSocketFactory();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return sslSocketFactory;
	}

	private void getToken(){

	}

	/**
	 * Callback contract for the public request methods. onRequest fires before queueing, and the
	 * other two receive the response text or an error text together with the caller's actionId.
	 */
	public interface RequestListener {

		/**
		 * 网络请求开始
		 */
		void onRequest(String requestUrl, int actionId);

		/**
		 * 网络请求完成
		 */
		void onSuccess(String subUrl, String resType, int actionId);

		/**
		 * 网络请求发生错误
		 */
		void onError(String subUrl, String resType, int actionId);
	}
}
