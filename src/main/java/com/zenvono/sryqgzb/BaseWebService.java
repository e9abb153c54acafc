/*
 * Builds one SOAP 1.1 request with ksoap2, sends it, and returns the first property of the
 * response body as a string. Callers set the namespace, method name, endpoint and SOAP action
 * through the constructors or setters, can add two kinds of parameter lists, and then call
 * getXmlDataFromServe. All request state lives in fields, so an instance that is reused keeps its
 * earlier parameters until they are replaced.
 */
package com.zenvono.sryqgzb;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BaseWebService {
	private String nameSpace = "";// 名空间
	private String methodName = ""; // 方法名
	private String endPoint = ""; // URL
	private String soapAction = "";// SOAP action

	private List<String[]> params = null;
	private List<String[]> otherParams = null;
	private BaseWebService webService = null;

	/**
	 * Leaves methodName and soapAction as empty strings, so set them with setMethodAndSoapAction
	 * before calling getXmlDataFromServe.
	 */
	public BaseWebService(String nameSpace, String endPoint) {
		this.nameSpace = nameSpace;
		this.endPoint = endPoint;
	}

	public BaseWebService(String nameSpace, String methodName, String endPoint) {
		this.nameSpace = nameSpace;
		this.methodName = methodName;
		// The action is derived from the namespace and method name: namespace "ns" with method
		// "GetList" gives the action "ns/GetList".
		this.soapAction = nameSpace + "/" + methodName;
		this.endPoint = endPoint;
	}

	public BaseWebService(String nameSpace, String methodName, String endPoint, List<String[]> params) {
		this.nameSpace = nameSpace;
		this.methodName = methodName;
		this.soapAction = nameSpace + "/" + methodName;
		this.endPoint = endPoint;
		this.params = params;
	}

	public void setMethodAndSoapAction(String methodName) {
		this.methodName = methodName;
		this.soapAction = nameSpace + "/" + methodName;
	}

	/**
	 * Returns null when the call throws, when the response body is null, or when the body's first
	 * property is null.
	 */
	public String getXmlDataFromServe() {
		// This is a system property, so it turns off HTTP keep-alive for the whole process, not
		// just this call.
		System.setProperty("http.keepAlive", "false");
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		if (params != null) {
			for (String[] param : params) {
				// Each entry is read as [name, value], and every value is sent as a string.
				rpc.addProperty(param[0], param[1]);
			}
		}

		if (otherParams != null) {
			// Entries are [name, value, type]. The type "int" parses the value with
			// Integer.parseInt, which sits outside the try, so a non-numeric value throws out of
			// this method. The type "string" adds the value as it is, and any other type is
			// skipped.
			for (String[] param : otherParams) {
				String key = param[0];
				String value = param[1];
				String type = param[2];
				if (type.equals("int")) {
					rpc.addProperty(key, Integer.parseInt(value));
				} else if (type.equals("string")) {
					rpc.addProperty(key, value);
				}
			}
		}

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		soapEnvelope.bodyOut = rpc;

		soapEnvelope.dotNet = true;

		soapEnvelope.setOutputSoapObject(rpc);

		// The timeout is 30 * 1000 = 30000 ms.
		HttpTransportSE transport = new HttpTransportSE(endPoint, 30 * 1000);
		SoapObject tempSoapObject;
		try {
			transport.call(soapAction, soapEnvelope);
			// If bodyIn is not a SoapObject, the cast throws, and the catch turns that into a null
			// result.
			tempSoapObject = (SoapObject) soapEnvelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (tempSoapObject != null && tempSoapObject.getProperty(0) != null) {
			return tempSoapObject.getProperty(0).toString();
		} else {
			return null;
		}
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	/**
	 * Changes only methodName, and soapAction keeps its previous value.
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	/**
	 * Overrides the derived action until setMethodAndSoapAction is called again.
	 */
	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	public void setParams(List<String[]> params) {
		this.params = params;
	}

	public List<String[]> getOtherParams() {
		return otherParams;
	}

	public void setOtherParams(List<String[]> otherParams) {
		this.otherParams = otherParams;
	}
}
