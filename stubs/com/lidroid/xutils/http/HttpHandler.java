// Stand-in for xUtils 2 HttpHandler: runs one request on its own thread, posts callbacks to the main thread; cancel() stops it.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> implements Runnable {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final CloseableHttpClient client;
	private final HttpRequestBase request;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private volatile boolean cancelled;

	/** target null: the body is read as a String; otherwise it is saved to target. */
	public HttpHandler(CloseableHttpClient client, HttpRequestBase request, File target, boolean autoResume,
			RequestCallBack<T> callBack) {
		this.client = client;
		this.request = request;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public void cancel() {
		if (!cancelled) {
			cancelled = true;
			request.abort();
			callBack.onCancelled();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		CloseableHttpResponse response = null;
		try {
			long have = 0;
			if (target != null) {
				target.getParentFile().mkdirs();
				if (autoResume && target.exists()) {
					have = target.length();
				}
				if (have > 0) {
					request.setHeader("Range", "bytes=" + have + "-");
				}
			}
			response = client.execute(request);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() == 416) {
				fail(new HttpException(status.toString()), "maybe the file has downloaded completely");
				return;
			}
			if (status.getStatusCode() >= 300) {
				fail(new HttpException(status.toString()), status.getReasonPhrase());
				return;
			}
			HttpEntity entity = response.getEntity();
			Object result;
			if (target == null) {
				result = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			} else {
				result = save(entity, status.getStatusCode() == 206 ? have : 0);
			}
			final ResponseInfo<T> info = new ResponseInfo<T>((T) result, entity == null ? null : entity.getContentType());
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (Exception e) {
			fail(new HttpException(e), e.getMessage() != null ? e.getMessage() : e.toString());
		} finally {
			try {
				if (response != null) {
					response.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	private File save(HttpEntity entity, long have) throws Exception {
		long length = entity.getContentLength();
		long total = length < 0 ? -1 : have + length;
		long current = have;
		InputStream in = entity.getContent();
		OutputStream out = new FileOutputStream(target, have > 0);
		try {
			byte[] buffer = new byte[8192];
			long last = System.nanoTime();
			progress(total, current);
			int n;
			while (!cancelled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				// Progress goes out at most about every 300 ms and cannot be changed here, while
				// xUtils lets the callback set this rate.
				if (System.nanoTime() - last > 300000000L) {
					last = System.nanoTime();
					progress(total, current);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		progress(total, current);
		return target;
	}

	private void progress(final long total, final long current) {
		if (total > 0) {
			post(new Runnable() {
				public void run() {
					callBack.onLoading(total, current, false);
				}
			});
		}
	}

	private void fail(final HttpException error, final String msg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	/** Runs r on the main thread unless the handler has been cancelled by then. */
	private void post(final Runnable r) {
		if (!cancelled) {
			main.post(new Runnable() {
				public void run() {
					if (!cancelled) {
						r.run();
					}
				}
			});
		}
	}
}
