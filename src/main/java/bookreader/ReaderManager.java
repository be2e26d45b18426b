/*
 * Opens a book in one shared GalleLio reader and resumes from a read position stored as JSON in a
 * per-book file under the readlogs directory of external storage. OpenBook calls Init first. Init
 * creates that directory, rebuilds the reader with its listeners and starts a thread that hands
 * bundled highlights to it. OpenBook then loads the saved locator if that book's file exists,
 * takes the saved config or a new one, allows both scroll directions and opens the book path. The
 * locator listener later overwrites the file named from the bookmodel field.
 */
package bookreader;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gallelio.Config;
import com.gallelio.GalleLio;
import com.gallelio.model.HighLight;
import com.gallelio.model.locators.ReadLocator;
import com.gallelio.ui.base.OnSaveHighlight;
import com.gallelio.util.AppUtil;
import com.gallelio.util.OnHighlightListener;
import com.gallelio.util.ReadLocatorListener;
import com.talmevia.sc.common.MethodUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton around one shared GalleLio. The book opened most recently decides which log file
 * read positions are saved to.
 */
public class ReaderManager {
    /**
     * Replaced on every Init call; OpenBook and the highlight thread both read this static
     * reference.
     */
    public static GalleLio galleLio;
    private static class Holder{
        /**
         * Holder idiom: the JVM creates this instance once, when getInstance first touches Holder.
         */
        private static ReaderManager  readerManager = new ReaderManager();
    }
    /**
     * Path below the external storage root, shared by Init, OpenBook and the save listener.
     */
    private static String ReadLogsDir = "/sc/readlogs/";
    public static ReaderManager getInstance() {
        return Holder.readerManager;
    }
    /**
     * Set by OpenBook and read by the save listener when a save happens, not when the listener is
     * created.
     */
    private Book bookmodel;
    private ReaderManager () { }
    /**
     * Init runs before the path check, so a null or empty path still rebuilds the reader and
     * starts highlight loading.
     */
    public void OpenBook(Book bookmodel,Context context) {
        //初始化
        getInstance().Init(context);
        this.bookmodel = new Book();
        this.bookmodel = bookmodel;
        MethodUtils.Log("打开的书籍路径" + bookmodel.path);

        //阅读日志保存路径
        String ReadLogName = "screaderlog" + this.bookmodel.getId() + ".json";//这里是随意的命名
        String ReadLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + ReadLogsDir + "/" + ReadLogName;

        MethodUtils.Log("阅读记录路径"+ReadLogPath);

        ReadLocator locator = null;
        File locatorfile = new File(ReadLogPath);
        // With no log file the locator stays null, and null is what setReadLocator receives.
        if (locatorfile.exists()) {
            //上次阅读记录
            locator = getLastReadLocator(context, ReadLogPath);
        }

        Config config = AppUtil.getSavedConfig(context);
        //书籍路径
        final String path = bookmodel.path;
        // Returns before any locator or config reaches the reader, so nothing is opened.
        if (path == null || path.equals(""))
        {
            Toast.makeText(context,"书籍不存在",Toast.LENGTH_SHORT).show();
            return;
        }
        if (config == null)
            config = new Config();

        // Replaces whatever direction the saved config held.
        config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL);

        galleLio.setReadLocator(locator);
        galleLio.setConfig(config, true)
                .openBook(path);

    }

    /**
     * File.mkdir makes only the last path segment; if the parent folder is missing it returns
     * false and creates nothing.
     */
    public void Init(Context context) {
        //创建阅读目录
        String logsdir = Environment.getExternalStorageDirectory().getAbsolutePath() + ReadLogsDir;
        File dir = new File(logsdir);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Every setter returns the reader, so the whole chain ends in the object stored in
        // galleLio.
        galleLio = GalleLio.get()
                .setOnHighlightListener(new OnHighlightListener() {
                    @Override
                    public void onHighlight(HighLight highlight, HighLight.HighLightAction type) {
                        MethodUtils.Log("阅读器highlight id = "+highlight.getUUID() + " type = " + type);
                    }
                })
                .setReadLocatorListener(new ReadLocatorListener() {
                    @Override
                    public void saveReadLocator(ReadLocator readLocator) {
                        MethodUtils.Log("-> saveReadLocator -> " + readLocator.toJson());

                        //外部存储根目录
                        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File ReadLogFile = new File(filepath + ReadLogsDir,"screaderlog"+bookmodel.getId() + ".json");
                        MethodUtils.Log("保存的阅读记录路径"+ReadLogFile.getPath());

                        FileOutputStream fout = null;
                        try {
                            //覆盖写入
                            fout = new FileOutputStream(ReadLogFile);
                            fout.write(readLocator.toJson().toString().getBytes());
                            fout.close();
                        } catch (FileNotFoundException e) {
                            // Only this branch logs the failure; after either catch the success
                            // message below is still logged.
                            MethodUtils.Log("写入阅读记录错误" + e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        MethodUtils.Log("保存阅读记录成功");
                    }
                })
                .setOnClosedListener(new GalleLio.OnClosedListener() {
                    @Override
                    public void onGalleLioClosed() {
                        MethodUtils.Log("阅读器已经退出");
                    }
                });

        getHighlightsAndSave(context);
    }

    /**
     * If LoadBookReadLog returns null, that null is passed straight to ReadLocator.fromJson.
     */
    private ReadLocator getLastReadLocator(Context context,String ReadLogPath) {
        String jsonString = LoadBookReadLog(ReadLogPath,context);
        return ReadLocator.fromJson(jsonString);
    }

    /**
     * Asset reading and JSON parsing run on a new thread, so Init returns before any highlights
     * reach the reader.
     */
    private void getHighlightsAndSave(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList highlightList = null;
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    String highlightData = loadAssetTextAsString("highlights/highlights_data.json",context);
                    // An IOException or IllegalArgumentException leaves highlightList null, and
                    // then nothing is saved.
                    highlightList = (ArrayList) objectMapper.readValue(highlightData, new TypeReference<List<HighlightData>>(){});
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if (highlightList != null) {
                    galleLio.saveReceivedHighLights(highlightList, new OnSaveHighlight() {
                        @Override
                        public void onFinished() {
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Appends "\n" after every line, so the lines "{" and "}" come back as "{\n}\n"; returns null
     * when the file is missing or a read fails.
     */
    private String LoadBookReadLog(String ReadLogPath,Context context) {

        File logfile = new File(ReadLogPath);
        if (logfile.exists()) {
            try {
                InputStream inStream = new FileInputStream(logfile);
                StringBuilder JsonString = new StringBuilder();
                InputStreamReader inputStreamReader = new InputStreamReader(inStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    JsonString.append(line + "\n");
                }
                inStream.close();
                return JsonString.toString();
            }
            catch (FileNotFoundException e)
            {
                MethodUtils.Log("The File doesn't not exist.");
            }
            catch (IOException e)
            {
                Log.d("TestFile", e.getMessage());
                MethodUtils.Log("read bookreadlog error"+e.getMessage());
            }
        }
        else {
            MethodUtils.Log("当前书籍阅读记录不存在");
        }
        return null;
    }

    /**
     * Joins lines with '\n' only between them, so "a" and "b" give "a\nb"; returns null on
     * IOException, and the finally block closes the reader either way.
     */
    private String loadAssetTextAsString(String name,Context context) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));
            String str;
            // Skips the separator before the first line so the result has no leading newline.
            boolean isFirst = true;
            while ( (str = in.readLine()) != null ) {
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e("HomeActivity", "Error opening asset " + name);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("HomeActivity", "Error closing asset " + name);
                }
            }
        }

        return null;
    }
}
