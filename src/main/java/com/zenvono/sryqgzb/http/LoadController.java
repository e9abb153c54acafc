/*
 * Handle returned for a queued request, letting callers cancel it.
 */
package com.zenvono.sryqgzb.http;

/**
 * @Description: 下载控制请求
 */
public interface LoadController {
	public void cancel();
}
