/*
 * Starts the app: on creation it sets up the RequestManager singleton with this activity, then
 * runs UpdateUtil's setup and version check, in that order.
 */
package com.zenvono.sryqgzb;

import android.app.Activity;
import android.os.Bundle;

import com.zenvono.sryqgzb.http.RequestManager;

/**
 * 启动页：初始化网络请求并检查新版本
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestManager.getInstance().init(this);
        UpdateUtil.initUpdate(this);
        UpdateUtil.checkVersion(this);
    }
}
