// Stand-in for xUtils 2 RequestParams, written for this project: form fields and file parts of a POST.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.put(name, file);
	}

	/** Name to String or File, in the order added. */
	public Map<String, Object> getBodyParams() {
		return bodyParams;
	}
}
