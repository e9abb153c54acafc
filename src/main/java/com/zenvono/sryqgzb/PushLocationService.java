/*
 * Asks a BaseWebService, built from the constructor's method name, namespace, URL and optional
 * extra parameters, for an XML reply and turns it into a map from three tag names to lists of
 * text. For each tag, getObjectMapForMyColumn collects the text of every matching element in
 * document order. setOtherparams passes new parameters to the same web service, so they take
 * effect on the next fetch.
 */
package com.zenvono.sryqgzb;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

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
		webService = new BaseWebService(namespace, methodName, url);
	}

	public PushLocationService(String methodName, String namespace, String url,List<String[]> attrs) {
		webService = new BaseWebService(namespace, methodName, url,attrs);
	}
	
	
	//获取栏目列表的dataMap
	public Map<String, Object> getObjectMapForMyColumn() {
		String xml = webService.getXmlDataFromServe();
		if(xml==null){
			Log.d("myColumnList", "获取栏目列表出现异常!");
			return null;
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			for (String item : myColumnItems) {
				// A tag missing from the reply still gets a key, mapped to an empty list.
				List<String> values = new ArrayList<String>();
				NodeList nodes = document.getElementsByTagName(item);
				for (int i = 0; i < nodes.getLength(); i++) {
					values.add(nodes.item(i).getTextContent());
				}
				dataMap.put(item, values);
			}
		} catch (Exception e) {
			Log.d("myColumnList", "栏目列表无法解析!", e);
			return null;
		}
		// Returns the shared field, so every successful call hands back the same map instance with
		// its three lists replaced.
		return dataMap;
	}

	
	
	/*
	 * 设置参数
	 */
	public void setOtherparams(List<String[]> attrs){
		webService.setOtherParams(attrs);
	}
	
}
