/*
 * Implements BookStore on top of a BookStoreDBService for local books, reading history, stresses
 * and stress styles. It also fetches a user's stresses for a book from a remote server over HTTP.
 * Many local calls are synchronized on this instance. The two list queries run through listCall
 * under the same lock, so they are serialised with those writes. List queries and the remote fetch
 * return empty lists, rather than throwing, on the failures they handle. A missing default style
 * is replaced by a built-in one.
 */
package com.misaza.reader.service.bookservice;

import android.content.Context;
import android.util.Log;

import com.app.base.service.android.AndroidSystemService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.misaza.reader.data.bookmodel.BookEntity;
import com.misaza.reader.data.bookmodel.BookStore;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.text.struct.entity.Position;
import com.talmevia.sc.common.AppConfig;
import com.java.common.http.HttpConnectionService;
import com.java.common.http.HttpResult;
import com.java.common.service.GsonParserService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookStoreService implements BookStore {
    /**
     * Held for the device queries and package name used by loadRemoteStress.
     */
    private volatile Context myContext;

    private volatile BookStoreDBService bookStoreDBService;

    private String serverAddress = AppConfig.HostUrl.replace("http://", "") + "/reader-app-redis/";

    public BookStoreService(Context context){
        myContext=context;

        bookStoreDBService = new BookStoreDBService(myContext);
    }

    /**
     * Runs the query while holding this instance's monitor, the same lock the synchronized methods
     * use. Any Exception or Error is swallowed and an immutable empty list is returned. Callers
     * therefore cannot tell a failure from no results and must not add to the returned list.
     */
    private <T> List<T> listCall(ListCallable<T> callable) {
        synchronized (this) {
            try {
                return callable.call();
            } catch (Exception e) {
            } catch (Throwable t) {
            }
            return Collections.emptyList();
        }
    }

    private interface ListCallable<T> {
        List<T> call();
    }

    @Override
    public String getDescription(BookEntity book) {
        return "";
    }

    @Override
    public synchronized StressStyle getStressStyle(String userId, int styleId) {
        return bookStoreDBService.getStressStyleByStyleId(userId,styleId);
    }


    @Override
    public List<Stress> loadStresses(final StressQueryParameter query) {
        return listCall(new ListCallable<Stress>() {
            @Override
            public List<Stress> call() {
                return bookStoreDBService.loadStresses(query);
            }
        });
    }

    @Override
    public int loadStressCount(StressQueryParameter query) {
        return bookStoreDBService.loadStressCount(query);
    }

    @Override
    public synchronized void saveStress(Stress stress)
    {
        bookStoreDBService.saveStress(stress);
    }

    @Override
    public synchronized void saveStresses(List<Stress> stressList){
        bookStoreDBService.saveStressList(stressList);
    }

    @Override
    public synchronized void saveStressStyle(StressStyle stressStyle) {
        bookStoreDBService.saveStressStyle(stressStyle);
    }

    @Override
    public synchronized void updateStressComment(Stress stress){
        bookStoreDBService.updateStressComment(stress);
    }

    @Override
    public synchronized void deleteStress(Stress stress){
        bookStoreDBService.deleteStress(stress);
    }

    @Override
    public void setDefaultStressStyleByStyleId(String userId, Integer styleId, Integer dataType) {
        bookStoreDBService.setDefaultStressStyleByStyleId(userId,styleId,dataType);
    }

    @Override
    public List<StressStyle> stressStyles() {
        return listCall(new ListCallable<StressStyle>() {
            @Override
            public List<StressStyle> call() {
                return bookStoreDBService.stressStyles();
            }
        });
    }

    @Override
    public int countBook() {
        return bookStoreDBService.countBook();
    }

    @Override
    public synchronized BookEntity.BookReadHistory getBookReadHistory(String userId, String bookId) {
        if(bookStoreDBService!=null){
        return  bookStoreDBService.getBookReadHistory(userId,bookId);
        }else{
            return null;
        }
    }

    @Override
    public BookEntity getBookByBookId(String bookId) {
        return bookStoreDBService.getBookByBookId(bookId);
    }

    @Override
    public BookEntity getBookByPath(String path) {
        return bookStoreDBService.getBookByPath(path);
    }

    @Override
    public void saveBook(BookEntity book) {
        bookStoreDBService.saveBook(book);
    }

    @Override
    public synchronized void storeBookReadHistory(BookEntity.BookReadHistory bookHistory) {
        if(bookStoreDBService!=null){
            bookStoreDBService.storeBookReadHistory(bookHistory);
        }
    }

    @Override
    public synchronized void updateBookReadHistory(BookEntity.BookReadHistory bookHistory) {
        if(bookStoreDBService!=null){
            bookStoreDBService.updateBookReadHistory(bookHistory);
        }
    }

    @Override
    public StressStyle getDefaultStressStyleByDataType(String userId, Integer dataType) {
        // When the store has no default for this data type, a fresh style is returned with fixed
        // foreground and background colours and id 1. It is not saved, so the next call builds
        // another one.
        StressStyle style =  bookStoreDBService.getDefaultStressStyleByUserId(userId,dataType);
        if(style==null){
            style = new StressStyle();
            style.foregroundColor = new ColorService(200, 189, 100);
            style.backgroundColor = new ColorService(100, 189, 100);
            style.id = 1L;
        }
        return style;
    }

    @Override
    public String getCoverUrl(BookEntity book) {
        // book must be non-null because its path is read before the call is passed on.
        return bookStoreDBService.getCoverUrl(book.path);
    }

    @Override
    public List<Stress> loadRemoteStress(String appId, String appKey, String userId, String bookId) {
        String url ="http://"+serverAddress+"/reader/bookmark/fetch.html?";

        String osName = AndroidSystemService.getDeviceBrand();
        osName=AndroidSystemService.getSystemModel();

        String os = AndroidSystemService.getSystemLanguage();

        String osVersion = AndroidSystemService.getSystemVersion();

        String deviceID = AndroidSystemService.getIMEI(myContext);

        String uniqueID = myContext.getPackageName();

        // UTF-8 is a standard charset, so the catch should not be reached; only the model name
        // goes through URL encoding.
        try {
            osName = URLEncoder.encode(osName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Fixed client fields come first, followed by the per-request user and book ids with
        // origin 0.
        String baseQuery = "appID="+appId+"&appKey="+appKey+"&sdkVersion=1.0&osName="+osName+"&osVersion="+osVersion+"&deviceID="+ deviceID+"&uniqueID="+uniqueID;
        String dynQuery = "&userId="+userId+"&bookId="+bookId+"&origin="+0;
        String query = baseQuery+dynQuery;
        String urlString = url + query;
        // the query carries the app key and device id, so only the base URL is logged
        Log.d("aaa",url);

        HttpConnectionService connectionService = new HttpConnectionService();
        // Any status other than HttpConnectionService.success yields an empty list, with no error
        // passed on.
        HttpResult result = connectionService.sendGetRequest(urlString);
        if (result.status != HttpConnectionService.success) {
            return new ArrayList<>();
        }
        String message = result.message;

        GsonParserService gsonParserService =new GsonParserService();
        JsonObject jsonObject;
        // A body that does not parse as a JSON object also yields an empty list.
        try {
            jsonObject = gsonParserService.toJsonOjbect(message);
        } catch (JsonParseException | IllegalStateException e) {
            return new ArrayList<>();
        }
        // code must be present and numeric; only 200 fills the list, and any other value returns
        // it empty.
        int code = jsonObject.get("code").getAsInt();
        List<Stress> stressList =new ArrayList<>();
        if(code==200){
            // data must be a JSON array, and each element is read as an object. All fields are
            // required except commentContent, and a missing one throws out of this method rather
            // than skipping the item.
            JsonArray data = (JsonArray) jsonObject.get("data");
            int listSize = data.size();
            JsonObject itemJson;
            for(int index=0;index<listSize;index++){
                itemJson=data.get(index).getAsJsonObject();
                Stress stress=new Stress();
                String dataUserId = itemJson.get("userID").getAsString();
                String dataBookId = itemJson.get("bookID").getAsString();
                int startParagraph = itemJson.get("startParagraph").getAsInt();
                int startElement = itemJson.get("startElement").getAsInt();
                int endParagraph = itemJson.get("endParagraph").getAsInt();
                int endElement = itemJson.get("endElement").getAsInt();
                int stressType = itemJson.get("type").getAsInt();
                String source = itemJson.get("source").getAsString();
                // commentContent may be absent or JSON null, in which case the stress keeps a null
                // comment.
                JsonElement commentJson = itemJson.get("commentContent");
                if(commentJson!=null && !commentJson.isJsonNull()){
                    stress.commentContent = commentJson.getAsString();
                }
                Long modifyTime = itemJson.get("updateTime").getAsLong();

                stress.userId = dataUserId;
                stress.bookId = dataBookId;
                stress.content = source;
                // A type code outside 1 to 9 maps to null through StressType.valueOf(int).
                stress.stressType = Stress.StressType.valueOf(stressType);
                // The span is kept as start and end positions built from paragraph and element
                // indexes.
                stress.textStart = new Position(startParagraph,startElement);
                stress.textEnd = new Position(endParagraph,endElement);
                stress.modifyTime = modifyTime;

                stressList.add(stress);
            }
        }
        return stressList;
    }

}
