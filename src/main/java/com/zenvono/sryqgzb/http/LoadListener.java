package com.zenvono.sryqgzb.http;

/**
 * @Description: 下载监听器
 */
public interface LoadListener {

	/**
	 * 网络请求开始
	 */
	void onStart();

	/**
	 * 网络请求完成
	 */
	void onSuccess(String result, String resType, int actionId);

	/**
	 * 网络请求发生错误
	 */
	void onError(String result, String resType, int actionId);
}
