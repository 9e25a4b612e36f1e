// Stand-in for xUtils 2 ResponseInfo: the result of a finished request.
package com.lidroid.xutils.http;

import org.apache.http.Header;

public class ResponseInfo<T> {

	public final T result;
	public final Header contentType;

	public ResponseInfo(T result, Header contentType) {
		this.result = result;
		this.contentType = contentType;
	}
}
