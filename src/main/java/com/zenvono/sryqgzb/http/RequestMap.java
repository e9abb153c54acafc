/*
 * Collects text fields and files for a multipart upload, keeping insertion order; putting a key
 * again replaces the value in its first place.
 */
package com.zenvono.sryqgzb.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传请求的文本字段和文件
 */
public class RequestMap {

	final Map<String, String> params = new LinkedHashMap<String, String>();

	final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) {
		files.put(key, file);
	}
}
