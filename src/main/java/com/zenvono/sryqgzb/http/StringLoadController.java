/*
 * Bridges Volley string-request callbacks to a LoadListener, passing on the body or an error text
 * plus the origin URL and the action code given at construction.
 */
package com.zenvono.sryqgzb.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * StringUrl网络加载控制器
 */
public class StringLoadController extends AbsLoadControler implements Response.Listener<String> ,Response.ErrorListener{
    private LoadListener mOnLoadListener;
    /**
     * Returned unchanged in both callbacks.
     */
    private int mAction = 0;
    public StringLoadController(LoadListener monLoadListener,int action){
        mOnLoadListener = monLoadListener;
        mAction = action;
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String errorStr = "Server Response Error";
        // A non-null message wins; otherwise a status of 404 gives "Server Response Error (404)".
        if(volleyError.getMessage()!=null){
            errorStr = volleyError.getMessage();
        }else{
            // With no network response the field access throws, which leaves the generic text.
            try {
                errorStr+=" ("+volleyError.networkResponse.statusCode+")";
            } catch (Exception e) {
                // no network response available, keep the generic message
            }
        }
        mOnLoadListener.onError(errorStr,getOriginUrl(),mAction);
    }

    @Override
    public void onResponse(String s) {
        mOnLoadListener.onSuccess(s,getOriginUrl(),mAction);
    }

}
