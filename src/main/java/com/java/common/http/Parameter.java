/*
 * Holds a URL plus an optional query string; buildParameter renders a map as that string.
 */
package com.java.common.http;

import java.io.Serializable;
import java.util.Map;

public class Parameter implements Serializable {

	private String url;

	private String parameterContent;

	public Parameter(String url) {
		this.url = url;
	}

	public Parameter(String url, String parameterContent) {
		this.url = url;
		this.parameterContent = parameterContent;
	}

	/**
	 * The output starts with "?" and ends with "&", values are not encoded, and pair order follows
	 * the map's key iteration; e.g. {a=1} gives "?a=1&". A null or empty map leaves the content
	 * null.
	 */
	public static Parameter buildParameter(String url, Map<String, String> parameterMap) {
	    //Map is null or empty
		if (parameterMap == null || parameterMap.size() == 0)
			return new Parameter(url);
		//Map is not empty
		StringBuilder parameterBuilder = new StringBuilder("?");
		//set KeyValue
		for (String key : parameterMap.keySet()) {
			String value = parameterMap.get(key);
			parameterBuilder.append(key).append("=").append(value).append("&");
		}
		return new Parameter(url, parameterBuilder.toString());
	}

	public synchronized String getParameterContent() {
		return parameterContent;
	}

	public String getUrl() {
		return url;
	}
	
	
}
