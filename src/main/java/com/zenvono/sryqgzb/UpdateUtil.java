/*
 * Keeps the app's version state in static fields and runs the update check. initUpdate reads
 * versionCode and versionName from the package manager. checkVersion then fetches version data
 * through RequestManager and compares the server's version name with the local one. If the
 * server's version is newer, it shows a dialog whose confirm button opens DownloadPopWindow with
 * the download URL as the downloadUrl extra. initUpdate must run first, because the comparison
 * trims localVersionName.
 */
package com.zenvono.sryqgzb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zenvono.sryqgzb.http.RequestManager;

import java.io.File;

/**
 * 软件升级工具
 */
public class UpdateUtil {


    public static final int UPDATE_COMFIRM = 1;
    public static final int UPDATE_CANCEL = -1;

    public static File updateDir = null;
    public static File updateFile = null;

    public static final int UPDATE_TYPE_NONE = 100;
    public static final int UPDATE_TYPE_SMALL = 200;
    public static final int UPDATE_TYPE_LARGE = 300;
    public static final int UPDATE_STATUS_INIT_COMPLETE = 10;

    public static String downloadDir = "app/download";

    public static int localVersion;
    public static String localVersionName;

    public static int serverVersion;
    public static String serverVersionName;
    public static String UPDATE_URL;

    /**
     * 初始化本系统的版本名称、版本号
     *
     * @param mainActivity
     */
    public static void initUpdate(Context mainActivity) {
        // If the package lookup fails, the stack trace is printed and both fields keep their
        // previous values, which are 0 and null on first use.
        try {
            localVersion = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionCode;
            localVersionName = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查服务器版本，有新版本时弹出更新窗口
     *
     * @param context
     */
    public static void checkVersion(final Context context) {

        RequestManager requestManager = RequestManager.getInstance();
        // A URL saved under SHARE_PRE_UPDATE_URL takes priority; the built-in address is used only
        // when nothing is stored or the stored value is empty.
        String url = new DataReference(context).loadString(DataReference.SHARE_PRE_UPDATE_URL);
        if (TextUtils.isEmpty(url)) {
            url = "https://update.example/cdc/appver/appver!appVer.action?platform=0&appType=COMU";
        }
        // The empty string is sent as the request object and actionId is 0; getHeader adds the
        // JSON content type and the current token header.
        requestManager.getHeader(url, "", new RequestManager.RequestListener() {
            @Override
            public void onSuccess(String subResult, String resType, int actionId) {
                QryVersionResp qryVersionResp = JSON.parseObject(subResult, QryVersionResp.class);
                if (qryVersionResp.getCode() == null || !qryVersionResp.getCode().equals("0")){
                    serverVersionName = qryVersionResp.getAPP_VER() == null ? null : qryVersionResp.getAPP_VER().trim();
                    UPDATE_URL = qryVersionResp.getAPP_URL();
                    // versionCompare stays 0 when the server sends no version name or a blank one,
                    // so no dialog appears in that case.
                    int versionCompare = 0;
                    if (serverVersionName != null && !serverVersionName.equals("")) {
                        versionCompare = compareVersionName(localVersionName, serverVersionName);
                    }
                    if (versionCompare < 0) {
                        new AlertDialog
                                .Builder(context)
                                .setTitle("应用升级")
                                .setMessage("发现新版本，建议立即更新应用")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // UPDATE_URL is read when the button is pressed, not when
                                        // the dialog is built, so it holds whatever the latest
                                        // check stored.
                                        String downloadUrl = UPDATE_URL;

                                        Intent intent = new Intent();

                                        intent.putExtra("downloadUrl",downloadUrl);
                                        intent.setClass(context, DownloadPopWindow.class);
                                        context.startActivity(intent);


                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create().show();
                    }
                }

            }

            @Override
            public void onError(String subResult, String resType, int actionId) {
                Log.d("update", "error");
            }

            @Override
            public void onRequest(String url, int actionId) {

            }
            }, 0);


    }

    /**
     * 按点分隔的各段数字比较两个版本名称，前者较旧时返回负数，相同时返回0
     */
    private static int compareVersionName(String versionName1, String versionName2) {
        String[] parts1 = versionName1.trim().split("\\.");
        String[] parts2 = versionName2.trim().split("\\.");
        // Missing segments count as 0, so "1.0" equals "1". Segments compare as integers, so "1.2"
        // against "1.10" compares 2 with 10 and returns -1. A segment that is not a number makes
        // Integer.parseInt throw NumberFormatException, which this method does not catch.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }

}
