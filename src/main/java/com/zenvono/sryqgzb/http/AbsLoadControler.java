/*
 * Holds the Volley request set by bindRequest so that cancel can stop it; before anything is
 * bound, cancel does nothing.
 */
package com.zenvono.sryqgzb.http;

import com.android.volley.Request;

class AbsLoadControler implements LoadController {

    protected Request<?> mRequest;

    public void bindRequest(Request<?> baseRequest) {
        this.mRequest = baseRequest;
    }

    @Override
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    protected String getOriginUrl(){
    	return mRequest.getUrl();
    }
}
