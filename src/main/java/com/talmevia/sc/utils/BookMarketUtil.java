/*
 * Adds a store book to the current user's shelf and downloads its file. LoadBookDetail posts the
 * BookID taken from the page URL, fills the shared bookModel from the first row of the reply, and
 * looks the book up in the local table for this user. A downloaded book only has its purchase flag
 * set; a known but unfinished one is handed straight to RxDownload; an unknown one goes through
 * InsertBook, which fetches the cover with Glide, saves it, inserts a row and checks the book URL
 * before queuing the download. Files go under external storage, in a per-user folder when logged
 * in.
 */
package com.talmevia.sc.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.model.BookMission;
import com.talmevia.sc.model.BookModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import zlc.season.rxdownload3.RxDownload;

public class BookMarketUtil {
    private static final String TAG = "BookMarketUtil";
    Context mContext;
    /**
     * Page URL whose query string supplies the BookID that LoadBookDetail posts.
     */
    private String url;
    DBHelper dbHelper;
    /**
     * Shared by the Volley and Glide callbacks: LoadBookDetail fills it before InsertBook runs and
     * savePicture reads it later, so a second LoadBookDetail on the same instance before the cover
     * arrives replaces the values it will use.
     */
    BookModel bookModel;

    public BookMarketUtil(Context context, String url) {
        this.mContext = context;
        this.url = url;
        dbHelper = new DBHelper(context);
        bookModel = new BookModel();
    }

    private void savePicture(final String url) {

        // asBitmap().toBytes() makes Glide deliver the cover as encoded bytes, which saveFileToSD
        // writes out unchanged.
        Glide.with(mContext).load(url).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
            @Override
            public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {

                try {

                    // The extension is the text after the last dot, e.g. "books/a.b/x.epub" splits
                    // to ["books/a","b/x","epub"] and gives "epub"; a path with no dot yields the
                    // whole path, which fileNamePart then cuts to its last segment.
                    String[] split = bookModel.getBookPath().split("\\.");
                    String ext = "";
                    if (split.length > 0) {
                        ext = split[split.length - 1];
                    }

                    // Built from getPath() and the same name and extension as the save name given
                    // to RxDownload below, so the filepath column matches where the download is
                    // written.
                    String savePath = getPath() + fileNamePart(bookModel.getBookName()) + "." + fileNamePart(ext);
                    // Keeps the leading slash, e.g. ".../img/c.jpg" gives "/c.jpg"; a URL with no
                    // slash makes substring(-1) throw, which the catch below turns into a toast.
                    String fileName = url.substring(url.lastIndexOf("/"));
                    String imgSavePath = saveFileToSD(fileName, resource);
                    ContentValues values = new ContentValues();
                    values.put("bookname", bookModel.getBookName()); // 书名
                    values.put("bookpath", bookModel.getBookPath());
                    values.put("filepath", savePath); // 下载到本地的路径
                    // The row goes in before the download starts, with has_buy 1 and has_download
                    // 0; LoadBookDetail later reads these columns to choose between updating,
                    // downloading again or inserting.
                    values.put("groupid", 0);
                    values.put("bookid", bookModel.getBookID());
                    Log.d("pppp1", "onResponse: " + bookModel.getBookID());
                    values.put("author", bookModel.getAuthor());
                    values.put("bookdetail", bookModel.getBookDetail());
                    values.put("bookimage", imgSavePath);
                    values.put("userid", BaseApplication.getUserLocalStore(mContext)
                            .getUserData().getUserID());
                    values.put("has_buy", 1); // 是否已经购买
                    values.put("has_download", 0); // 是否已经下载完毕
                    dbHelper.insertBook(values);


                    // Copied into an effectively final local so the lambda can capture it, since
                    // ext is reassigned above.
                    String finalExt = ext;
                    // testBook makes a blocking network request, so it runs on a new thread
                    // instead of inside Glide's callback.
                    new Thread(() -> {

                        if (testBook(AppConfig.formatUrl(bookModel.getBookPath()))) {
                            BookMission bookMission = new BookMission(AppConfig.formatUrl(bookModel.getBookPath()),
                                    String.valueOf(bookModel.getBookID()),
                                    bookModel.getBookName(), bookModel.getAuthor(),
                                    bookModel.getBookDetail(), AppConfig.formatUrl(bookModel.getCoverImg()), 1);
                            bookMission.setSavePath(getPath());
                            bookMission.setSaveName(fileNamePart(bookModel.getBookName()) + "." + fileNamePart(finalExt));

                            // The event carries the same BookMission instance that RxDownload
                            // receives, so subscribers can follow that task.
                            EventBus.getDefault().post(new PostEvent(PostEvent.Type.ADD_DOWNLOAD_TASK, bookMission));
                            // 创建下载任务
                            RxDownload.INSTANCE.create(bookMission)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(status -> {
                                    });
                        } else {
                            // When the book URL does not answer 200 only a log line is written;
                            // the row inserted above stays with has_download 0.
                            Log.e("error-----", AppConfig.formatUrl(bookModel.getBookPath()));
                        }
                    }).start();
                } catch (Exception e) {
                    MethodUtils.MyToast(mContext, e.getMessage());
                    e.printStackTrace();
                }
            }


            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                e.printStackTrace();
                super.onLoadFailed(e, errorDrawable);
            }
        });

    }

    /**
     * Returns the last path segment, e.g. "dir/x.epub" gives "x.epub", so names from the server
     * cannot add folders to a save path.
     */
    private static String fileNamePart(String name) {
        return new File(name).getName();
    }

    /**
     * 检测书籍链接是否有效
     */
    public static boolean testBook(String str) {
        Log.e("-----url---", str);
        try {
            // Returns true only when a GET with a five-second connect timeout answers HTTP 200; a
            // malformed URL, an I/O error or any other status gives false.
            URL url = new URL(str);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(5 * 1000);
            httpURLConnection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
            httpURLConnection.connect();
            int resultCode = httpURLConnection.getResponseCode();
            Log.e("-----code---", resultCode + "");
            if (resultCode == HttpURLConnection.HTTP_OK) {
                return true;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取储存路径
     */
    public String getPath() {
        // External storage plus "/sc/file/", with the user ID appended when logged in, e.g. ID 42
        // gives ".../sc/file/42/"; mkdirs is called when the folder is missing, and the result
        // always ends with a slash.
        String bookPath = Environment.getExternalStorageDirectory() + "/sc/file/";
        if (BaseApplication.getUserLocalStore(mContext).getUserLoggedIn()) {
            bookPath += BaseApplication.getUserLocalStore(mContext).getUserData().getUserID() + "/";
        }
        File file = new File(bookPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return bookPath;
    }

    final String saveFileToSD(String filePath, byte[] bytes) {
        String savePath = filePath;
        //没有挂载SD卡，无法写文件
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return savePath;
        }

        try {
            FileOutputStream fos = null;
            //判断文件目录是否存在
            String dirPath = Environment.getExternalStorageDirectory() + "/sc/image";
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            savePath = dirPath + "/" + filePath;
            // An existing file with the same name is overwritten; savePath is set before writing,
            // so it is returned whether or not the write succeeds.
            fos = new FileOutputStream(savePath);
            fos.write(bytes);

            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return savePath;
    }

    /*
                   * 获取书本信息
                   * */
    public void LoadBookDetail() {
        // The dialog opened here is dismissed in both the success and the error listener.
        MethodUtils.LoadingDialog(mContext, "载入书架中...");
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, AppConfig.homeashx,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            MethodUtils.loadingDialogDismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jo = jsonObject.getJSONObject("Data");
                            JSONArray jsonArray = jo.getJSONArray("ds");
                            // Data and ds are read before Status is checked, so a reply without
                            // them throws into the catch below; only row 0 of ds is used.
                            if (jsonObject.getInt("Status") == 1) {
                                JSONObject jo1 = jsonArray.getJSONObject(0);
                                bookModel.setCoverImg(jo1.getString("CoverImg"));
                                String bookpath = jo1.getString("EpubFile");
                                String userid = BaseApplication.getUserLocalStore(mContext)
                                        .getUserData().getUserID();
                                String bookName = jo1.getString("BookName");
                                bookModel.setBookPath(bookpath);
                                bookModel.setBookName(bookName);
                                bookModel.setBookID(jo1.getInt("BookID"));
                                bookModel.setBookDetail(jo1.getString("BookDetail"));
                                bookModel.setAuthor(jo1.getString("Author"));
                                // Looks this book up for the current user; columns come back in
                                // the order bookid, has_buy, has_download, so index 1 is has_buy
                                // and index 2 is has_download below.
                                final Cursor cursor = dbHelper.queryBook(new String[]{"bookid", "has_buy", "has_download"}, "bookid=? and userid=?",
                                        new String[]{jo1.getString("BookID"), userid});
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();

                                    // Already downloaded: nothing is downloaded again, and only
                                    // when has_buy is 0 is it set to 1 and a shelf reload posted.
                                    if (cursor.getInt(2) == 1) {
                                        MethodUtils.MyToast(mContext, "该书籍已经加入书架！");
                                        if (cursor.getInt(1) == 0) {
                                            ContentValues values = new ContentValues();
                                            values.put("has_buy", 1);
                                            dbHelper.updateBooks(values, "bookid = ? and userid = ?",
                                                    new String[]{String.valueOf(bookModel.getBookID()), userid});

                                            // 更新书架数据
                                            EventBus.getDefault().post(new PostEvent(PostEvent.Type.RELOAD_BOOK_LIST, null));
                                        }
                                    } else {

                                        // Row exists but download unfinished: the extension and
                                        // save name are rebuilt exactly as in savePicture so the
                                        // task writes to the path stored in that row.
                                        String[] split = bookModel.getBookPath().split("\\.");
                                        String ext = "";
                                        if (split.length > 0) {
                                            ext = split[split.length - 1];
                                        }

                                        BookMission bookMission = new BookMission(AppConfig.formatUrl(bookModel.getBookPath()),
                                                String.valueOf(bookModel.getBookID()),
                                                bookModel.getBookName(), bookModel.getAuthor(),
                                                bookModel.getBookDetail(), AppConfig.formatUrl(bookModel.getCoverImg()), 1);
                                        bookMission.setSavePath(getPath());
                                        bookMission.setSaveName(fileNamePart(bookModel.getBookName()) + "." + fileNamePart(ext));
                                        EventBus.getDefault().post(new PostEvent(PostEvent.Type.ADD_DOWNLOAD_TASK, bookMission));
                                        // 下载操作
                                        RxDownload.INSTANCE.create(bookMission)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                //开始下载
                                                .subscribe(status -> RxDownload.INSTANCE.start(bookMission)
                                                        .subscribe());
                                    }
                                } else {
                                    // No row yet: the cover loads asynchronously, and the insert
                                    // and download happen later in savePicture's callback, after
                                    // this cursor is closed.
                                    InsertBook();
                                }
                                cursor.close();
                            } else {
                                // For any Status other than 1 the server's SuccessStr text is
                                // shown.
                                MethodUtils.MyToast(mContext, jsonObject.getString("SuccessStr"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MethodUtils.loadingDialogDismiss();
                        MethodUtils.MyToast(mContext, "请求失败，请检查网络状态后重试！");
                    }
                }
        ) {
            /**
             * POST 请求参数
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", AppConfig.LoadBookDetail);
                // Read from the page URL's query string; an empty string is sent when no pair
                // matches.
                map.put("BookID", getValueByName(url, "BookID"));
                return map;
            }
        };
        BaseApplication.getHttpQueue(mContext).add(stringRequest);
    }

    /*
               * 插入当前书籍
               * */
    private void InsertBook() {
        savePicture(AppConfig.formatUrl(bookModel.getCoverImg()));
    }


    /**
     * Static counterpart of getPath() for callers without an instance; it builds the same path, so
     * files saved by either are found in one place.
     */
    public static String getPath(Context context) {
        String bookPath = Environment.getExternalStorageDirectory() + "/sc/file/";
        if (BaseApplication.getUserLocalStore(context).getUserLoggedIn()) {
            bookPath += BaseApplication.getUserLocalStore(context).getUserData().getUserID() + "/";
        }
        File file = new File(bookPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return bookPath;
    }

    public static String getValueByName(String str, String name) {
        // Takes the text after the first "?" (the whole string when there is none, since indexOf
        // gives -1 and substring(0) follows), then returns the first &-separated pair containing
        // name with "name=" removed, e.g. "a.aspx?BookID=12&x=1" and "BookID" give "12"; when
        // nothing matches the result is empty.
        int index = str.indexOf("?");
        String temp = str.substring(index + 1);
        String[] result = temp.split("&");
        String value = "";
        for (String set : result) {
            if (set.contains(name)) {
                value = set.replace(name + "=", "");
                break;
            }
        }
        return value;
    }
}
