/*
 * Adds the server's app version and download address to the inherited reply code; both stay null
 * until a setter is called.
 */
package com.zenvono.sryqgzb;

/**
 * 查询服务器版本的结果
 */
public class QryVersionResp extends BaseResp {

    private String APP_VER;

    private String APP_URL;

    public String getAPP_VER() {
        return APP_VER;
    }

    public void setAPP_VER(String APP_VER) {
        this.APP_VER = APP_VER;
    }

    public String getAPP_URL() {
        return APP_URL;
    }

    public void setAPP_URL(String APP_URL) {
        this.APP_URL = APP_URL;
    }
}
