/*
 * Sends blocking GET or POST requests through HttpURLConnection and returns an HttpResult holding
 * a status and a string instead of throwing. Each stage (URL parsing, opening, setting the method,
 * writing the body, reading the response code) catches its own exception and maps it to one of the
 * status constants below, so the caller checks the status rather than handling exceptions. Only a
 * 200 response reaches readContent, which decodes the whole body to a String.
 */
package com.java.common.http;

import com.talmevia.sc.common.AppConfig;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 *http 请求类
 *
 */
public class HttpConnectionService {
	
	/**
	 * request code
	 */
	public static final int success=0;
	/**
	 * Each stage code is the previous one plus one, so they run from 1 to 7; 0 means success.
	 */
	public static final int malformedURLException=1;
	public static final int openConnectionException=malformedURLException+1;
	public static final int protocolException=openConnectionException+1;
	public static final int getResponseCodeException=protocolException+1;
	public static final int readContentException=getResponseCodeException+1;
	public static final int httpCodeException=readContentException+1;
	
	public static final int writeParameterPost=httpCodeException+1;

    private static final String POST = "POST";
    private static final String GET = "GET";
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";

    /**
     * Both timeouts are in milliseconds and are set only in sendGetRequest; sendPostRequest leaves
     * the connection's defaults.
     */
    private int connectTimeout = 10000;
    private int readTimeout = 10000;

    /**
     * Sends one sample form POST to a path built from AppConfig.HostUrl; the returned result is
     * not used.
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        new HttpConnectionService().sendPostRequest(AppConfig.HostUrl + "/reader/bookmark/fetch.html","appID=APP_ID&appKey=APP_KEY&bookId=2a52ffd5a9a6b066bbc4639087704a92&deviceBrand=Xiaomi&deviceID=DEVICE_ID&lastUpdateTimes=0&osName=android&osVersion=6.0.1&platform=1&sdkVersion=2.0.1&systemLanguage=zh&systemModel=MI%205&uniqueID=com.example.reader&userId=123&");
        System.out.print("");
    }

    /**
     * Drains the stream in 1024-byte reads, keeping each buffer with the count actually read,
     * since a read may fill less than the whole array.
     */
    private HttpResult readContent(HttpURLConnection httpURLConnection) {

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
            // The buffer is sized to the exact total, so array() holds only body bytes; for 2500
            // bytes read as 1024, 1024 and 452, the copies fill offsets 0, 1024 and 2048.
            ByteBuffer byteBuffer = ByteBuffer.allocate(totalLength);
            ((Buffer) byteBuffer).position(0);
            for (int i = 0; i < cacheBufferList.size(); ++i) {
                byteBuffer.put(cacheBufferList.get(i), 0, cacheBufferLengthList.get(i));
            }
            // Decoding uses the platform default charset.
            String result = new String(byteBuffer.array());
            return new HttpResult(success,result);
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpResult(readContentException,e.getMessage());
        } finally {
            // The stream is closed whether reading succeeded or not; a close failure is only
            // printed.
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
    public HttpResult sendGetRequest(String path) {

        URL url = null;
        try {
            // Each stage returns as soon as it fails, so later steps never run on a null URL or
            // connection.
            url = new URL(path);
        } catch (MalformedURLException e) {
        	//封装请求状态码
            e.printStackTrace();
            return new HttpResult(malformedURLException,e.getMessage());
        }
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
        	//封装请求状态码
            e.printStackTrace();
            return new HttpResult(openConnectionException,e.getMessage());
        }
        httpURLConnection.setConnectTimeout(connectTimeout);
        httpURLConnection.setReadTimeout(readTimeout);
        httpURLConnection.setUseCaches(false);
        try {
            httpURLConnection.setRequestMethod(GET);
        } catch (ProtocolException e) {
        	//封装请求状态码
            e.printStackTrace();
            return new HttpResult(protocolException,e.getMessage());
        }
        int code;
        try {
            code = httpURLConnection.getResponseCode();
        } catch (IOException e) {
        	//封装请求状态码
            e.printStackTrace();
            return new HttpResult(getResponseCodeException,e.getMessage());
        }
        // Only status 200 reads a body and disconnects; any other code returns httpCodeException
        // with the code in the message, e.g. " http code :404".
        if (code == HttpURLConnection.HTTP_OK) {
        	HttpResult httpResult =this.readContent(httpURLConnection);
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
            // Prints the body and status to standard output on every successful GET.
            System.out.println(httpResult.message+" "+httpResult.status);
            return httpResult;
        } else{
          //封装http状态码异常
            return new HttpResult(httpCodeException," http code :" + code);
    }
    }

    /**
     * 发送POST请求
     */
    public HttpResult sendPostRequest(String path, String parameter) {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
        	//封装请求状态码
            return new HttpResult(malformedURLException,e.getMessage());
        }
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
        	//封装请求状态码
            return new HttpResult(openConnectionException,e.getMessage());
        }
        // Output must be enabled before getOutputStream can carry the form body; identity encoding
        // asks the server not to compress a response that readContent does not decode.
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
        try {
            httpURLConnection.setRequestMethod(POST);
        } catch (ProtocolException e) {
        	//封装请求状态码
        	return new HttpResult(protocolException,e.getMessage());
        }
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A null or empty parameter sends no body at all.
        if (parameter != null && !"".equals(parameter)) {
            DataOutputStream wr = null;
            try {
                wr = new DataOutputStream(httpURLConnection.getOutputStream());
                // writeBytes keeps only the low byte of each char, so the parameter must already
                // be URL-encoded ASCII.
                wr.writeBytes(parameter);
                wr.flush();
            } catch (IOException e) {
            	//封装请求状态码
            	return new HttpResult(writeParameterPost,e.getMessage());
            }
            try {
                wr.close();
            } catch (IOException e) {
                return new HttpResult(writeParameterPost,e.getMessage());
            }
        }
        int code;
        try {
            // getResponseCode sends the request and waits for the reply.
            code = httpURLConnection.getResponseCode();
        } catch (IOException e) {
        	//封装请求状态码
            return new HttpResult(getResponseCodeException,e.getMessage());
        }
        // A 200 reply is read and then disconnected; any other code comes back as code plus 6000,
        // e.g. 404 becomes status 6404 with the code in the message.
        if (code == HttpURLConnection.HTTP_OK) {
            HttpResult httpResult = this.readContent(httpURLConnection);
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
            return httpResult;
        } else{
    	//服务端错误码在 http 状态码上加 6000
    	return new HttpResult(code + 6000," Interactive service error code :" + code);
        }
    }

     
}
