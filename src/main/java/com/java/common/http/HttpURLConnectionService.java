/*
 * Performs blocking GET and POST requests and reports each stage through an HttpCallBack instead
 * of returning a value. On success the order is onOpenConnectionSuccess, onStartReadContent, then
 * onReadContentSuccess with the full body bytes. Every reported failure in these paths goes
 * through onOpenConnectionFail with an HttpConnectionResult status. A null callback is allowed and
 * silences all events. uploadLogFile is separate: it streams a local file as a plain-text POST and
 * reports nothing.
 */
package com.java.common.http;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Android 的网络请求类封装
 *
 */
public class HttpURLConnectionService {

	private static final String		POST			       = "POST";
	private static final String		GET				       = "GET";
	public static final String		HTTP			       = "http://";
	public static final String		HTTPS			       = "https://";
	/**
	 * Sent as the user-agent header on POST requests only.
	 */
	private static final String		userAgentValue	   = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)";

	/**
	 * Default connect and read timeouts in milliseconds, applied only to GET requests.
	 */
	private int										connectTimeout	 = 6000;
	private int										readTimeout		   = 6000;

	public HttpURLConnectionService() {
	}

	public HttpURLConnectionService(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * Wraps the code and message and routes them to onOpenConnectionFail whatever the stage, so
	 * callers tell stages apart by statusCode, not by which method fires.
	 */
	private void handleErrorCallBack(int stateCode, String message, HttpCallBack httpCallBack) {
		HttpConnectionResult httpConnectionResult = new HttpConnectionResult();
		httpConnectionResult.message = message;
		httpConnectionResult.statusCode = stateCode;
		if (httpCallBack != null)
			httpCallBack.onOpenConnectionFail(httpConnectionResult);
	}

	/**
	 * Signals onStartReadContent, then buffers the body in 1024-byte reads and records each read's
	 * length, since a read may return fewer bytes than the array holds.
	 */
	public void readContent(HttpURLConnection httpURLConnection, HttpCallBack httpCallBack) {
		if (httpCallBack != null)
			httpCallBack.onStartReadContent();
		InputStream inputStream = null;
		try {
			inputStream = httpURLConnection.getInputStream();
			List<byte[]> cacheBufferList = new ArrayList<>();
			List<Integer> cacheBufferLengthList = new ArrayList<>();
			int readLength = 0;
			int totalLength = 0;
			while (readLength != -1) {
				byte[] buffer = new byte[1024];
				readLength = inputStream.read(buffer);
				if (readLength != -1) {
					cacheBufferList.add(buffer);
					cacheBufferLengthList.add(readLength);
					totalLength += readLength;
				}
			}
			// The body is drained even without a callback but is assembled into one exact-size
			// array only when there is a receiver; e.g. 1500 bytes read as 1024 and 476 yield a
			// 1500-byte array.
			if (httpCallBack != null) {
				ByteBuffer byteBuffer = ByteBuffer.allocate(totalLength);
				((Buffer) byteBuffer).position(0);
				for (int i = 0; i < cacheBufferList.size(); ++i) {
					byteBuffer.put(cacheBufferList.get(i), 0, cacheBufferLengthList.get(i));
				}
				httpCallBack.onReadContentSuccess(byteBuffer.array());
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Read failures arrive with status HTTP_READ_CONTENT_ERROR.
			handleErrorCallBack(HttpConnectionResult.HTTP_READ_CONTENT_ERROR, e.getMessage(), httpCallBack);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 发送GET请求
	 */
	public void sendGetRequest(String path, HttpCallBack httpCallBack) {

		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			handleErrorCallBack(HttpConnectionResult.PATH_ERROR, e.getMessage(), httpCallBack);
			return;
		}
		HttpURLConnection httpURLConnection = null;
		try {
			httpURLConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			// Failure to open the connection is reported here with PATH_ERROR, the same code as a
			// malformed URL.
			handleErrorCallBack(HttpConnectionResult.PATH_ERROR, e.getMessage(), httpCallBack);
			return;
		}
		if (httpCallBack != null)
			httpCallBack.onOpenConnectionSuccess();
		httpURLConnection.setConnectTimeout(connectTimeout);
		httpURLConnection.setReadTimeout(readTimeout);
		httpURLConnection.setUseCaches(false);
		try {
			// A ProtocolException is only printed, and the request continues with the connection's
			// current method.
			httpURLConnection.setRequestMethod(GET);
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		int code;
		try {
			code = httpURLConnection.getResponseCode();
		} catch (IOException e) {
			// The message here is fixed text, not the exception's message.
			handleErrorCallBack(HttpConnectionResult.HTTP_GET_RESPONSE_CODE_ERROR, "GET http status code error !!",
					httpCallBack);
			return;
		}
		// Only 200 reads the body; other codes report HTTP_RESPONSE_CODE_ERROR with the code in
		// the message and return before the disconnect below.
		if (code == HttpURLConnection.HTTP_OK)
			this.readContent(httpURLConnection, httpCallBack);
		else {
			handleErrorCallBack(HttpConnectionResult.HTTP_RESPONSE_CODE_ERROR,
					"http status code : " + code + " error ", httpCallBack);
			return;
		}
		if (httpURLConnection != null)
			httpURLConnection.disconnect();
	}

	/**
	 * 发送POST请求
	 */
	public void sendPostRequest(String path, String parameter, HttpCallBack httpCallBack) {
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			handleErrorCallBack(HttpConnectionResult.PATH_ERROR, e.getMessage(), httpCallBack);
			return;
		}
		HttpURLConnection httpURLConnection = null;
		try {
			httpURLConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			// Unlike the GET path, an open failure here uses OPEN_CONNECTION_ERROR.
			handleErrorCallBack(HttpConnectionResult.OPEN_CONNECTION_ERROR, e.getMessage(), httpCallBack);
			return;
		}
		if (httpCallBack != null)
			httpCallBack.onOpenConnectionSuccess();
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setDoInput(true);
		httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
		httpURLConnection.setRequestProperty("user-agent", userAgentValue);
		try {
			httpURLConnection.setRequestMethod(POST);
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		httpURLConnection.setUseCaches(false);
		httpURLConnection.setInstanceFollowRedirects(true);
		httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// A null or empty parameter sends no body; writeBytes keeps only the low byte of each
		// char, so the string should already be URL-encoded.
		if (parameter != null && !"".equals(parameter)) {
			DataOutputStream wr = null;
			try {
				wr = new DataOutputStream(httpURLConnection.getOutputStream());
				wr.writeBytes(parameter);
				wr.flush();
			} catch (IOException e) {
				handleErrorCallBack(HttpConnectionResult.HTTP_SEND_PARAMETER_ERROR, e.getMessage(), httpCallBack);
				return;
			}
			try {
				// A close failure after a successful write is only printed, and the request
				// proceeds.
				wr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int code = -1;
		try {
			// getResponseCode sends the request and waits for the reply; on failure the reported
			// message includes the requested path.
			code = httpURLConnection.getResponseCode();
		} catch (IOException e) {
			handleErrorCallBack(HttpConnectionResult.HTTP_GET_RESPONSE_CODE_ERROR,
					"GET http status code error !! url : " + path, httpCallBack);
			return;
		}
		if (code == HttpURLConnection.HTTP_OK)
			this.readContent(httpURLConnection, httpCallBack);
		else {
			handleErrorCallBack(HttpConnectionResult.HTTP_RESPONSE_CODE_ERROR, "http status code : " + code + " error ", httpCallBack);
			return;
		}
		if (httpURLConnection != null)
			httpURLConnection.disconnect();
	}

	/**
	 *
	 * 上传日志文件
	 */
	public void uploadLogFile(String path, String filePath) {
		// Streams the file at filePath in 1024-byte chunks as a text/plain POST body with
		// 50-second timeouts, and reading the response code completes the exchange. Every
		// exception, including a missing file, is printed and swallowed, so the caller gets no
		// result.
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		int bytesRead, bufferSize;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(50000);
			conn.setReadTimeout(50000);
			conn.setRequestMethod(POST);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "text/plain");
			outStream = new DataOutputStream(conn.getOutputStream());
			FileInputStream fis = new FileInputStream(filePath);
			bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			while ((bytesRead = fis.read(buffer)) != -1) {
				outStream.write(buffer, 0, bytesRead);
			}

			outStream.flush();
			fis.close();
			outStream.close();
			conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
