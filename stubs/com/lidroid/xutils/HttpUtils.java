// Stand-in for xUtils 2 HttpUtils: requests and resumable downloads through an Apache HttpClient honouring JVM proxy settings.
package com.lidroid.xutils;

import java.io.File;
import java.io.IOException;

import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	private final Client client = new Client();

	public HttpClient getHttpClient() {
		return client;
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		if (!params.getQueryStringParams().isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getQueryStringParams(), Consts.UTF_8);
		}
		HttpRequestBase request;
		if (method == HttpRequest.HttpMethod.POST) {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params.getBodyParams(), Consts.UTF_8));
			request = post;
		} else {
			request = new HttpGet(url);
		}
		return start(new HttpHandler<String>(client, request, null, false, callBack));
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		// autoRename is ignored, so the file keeps the target name, while xUtils renames it after
		// the file name in the response's Content-Disposition.
		return start(new HttpHandler<File>(client, new HttpGet(url), new File(target), autoResume, callBack));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		// Each request gets its own new thread, while xUtils runs requests on a shared thread
		// pool.
		new Thread(handler).start();
		return handler;
	}

	/** The client getHttpClient() hands out: its params (socket timeout) apply to the requests it runs. */
	private static class Client extends CloseableHttpClient {

		// Plain http only: the ssl socket factory cannot load next to android-all's legacy org.apache.http classes.
		private final CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		private final HttpParams params = new BasicHttpParams();

		@Override
		protected CloseableHttpResponse doExecute(HttpHost target, org.apache.http.HttpRequest request,
				HttpContext context) throws IOException {
			// Only the socket timeout is taken from params, and any other HttpParams, such as a
			// connection timeout, have no effect here.
			Object timeout = params.getParameter(CoreConnectionPNames.SO_TIMEOUT);
			if (timeout instanceof Integer && request instanceof HttpRequestBase) {
				((HttpRequestBase) request).setConfig(RequestConfig.custom().setSocketTimeout((Integer) timeout).build());
			}
			return client.execute(target, request, context);
		}

		@Override
		public HttpParams getParams() {
			return params;
		}

		@Override
		public ClientConnectionManager getConnectionManager() {
			return client.getConnectionManager();
		}

		@Override
		public void close() throws IOException {
			client.close();
		}
	}
}
