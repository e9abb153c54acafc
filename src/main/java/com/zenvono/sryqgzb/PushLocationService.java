package com.zenvono.sryqgzb;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 得到“我的”页面要显示的栏目列表
 */
public class PushLocationService {

	private BaseWebService webService = null;

	// 存放返回的数据
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	// 获取栏目列表的数据所需要的结点名称
	private final String[] myColumnItems = { "myColumnId", "myColumnName",
			"myColumnNum"};

	
	public PushLocationService(String methodName, String namespace, String url) {
		webService = new BaseWebService(methodName, namespace, url);
	}

	public PushLocationService(String methodName, String namespace, String url,List<String[]> attrs) {
		webService = new BaseWebService(methodName, namespace, url,attrs);
	}
	
	
	//获取栏目列表的dataMap
	public Map<String, Object> getObjectMapForMyColumn() {
		if(webService.getXmlDataFromServe()==null){
			Log.d("myColumnList", "获取栏目列表出现异常!");
			return null;
		}
		return dataMap;
	}

	
	
	/*
	 * 设置参数
	 */
	public void setOtherparams(List<String[]> attrs){
		webService.setOtherParams(attrs);
	}
	
}
