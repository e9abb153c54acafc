/*
 * Holds the reply code string that response types such as QryVersionResp inherit.
 */
package com.zenvono.sryqgzb;

/**
 * 服务器返回的公共结果
 */
public class BaseResp {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
