/*
 * Uploads one image as a multipart/form-data POST on a background thread and returns the response
 * text. The caller supplies the bytes, file name and target URL to the constructor; execute's
 * arguments are not read. onPostExecute passes the server's reply, or an empty string on any
 * failure, to CallbackPic on the main thread.
 */
package com.talmevia.sc.common;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片: 把图片数据以 multipart 表单 POST 到给定地址, 在主线程把服务器的回复交给 CallbackPic
 */
public class AsyncUpImgTask extends AsyncTask<String, Void, String> {

    public interface CallbackPic {
        void success(String responseBody);
    }

    private final CallbackPic callback;
    private final String fileName;
    private final ByteArrayOutputStream data;
    private final String url;

    public AsyncUpImgTask(CallbackPic callback, String fileName, ByteArrayOutputStream data, String url) {
        this.callback = callback;
        this.fileName = fileName;
        this.data = data;
        this.url = url;
    }

    @Override
    protected String doInBackground(String... params) {
        // A boundary unique to this request in time, so it is unlikely to appear inside the image
        // bytes.
        String boundary = "----sc" + System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // The part header ends with a blank line (CRLF CRLF), after which the raw image bytes
            // follow directly.
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            data.writeTo(out);
            // The closing delimiter is the boundary followed by "--"; without it the server cannot
            // tell where the form ends.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();
            // getInputStream throws for HTTP error statuses, which lands in the catch and yields
            // "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback must be non-null; it gets "" for every failure, so the caller tells failure
        // from success by the content.
        callback.success(result);
    }
}
