package com.talmevia.sc.model;

import android.content.Context;
import android.text.format.Formatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A font the reader can use: a font file in the app's assets. fileMap holds what the font list
 * shows: "fileName" (the title, also the name stored as the chosen font) and "size" (empty for the
 * reader's own default font).
 */
public class Font {
    private final String fileName;
    private final String filePath;
    private final Map<String, String> fileMap = new HashMap<String, String>();

    public Font(String fileName, String filePath, String size) {
        this.fileName = fileName;
        this.filePath = filePath;
        fileMap.put("fileName", fileName);
        fileMap.put("size", size);
    }

    /**
     * The reader's default font (asset yahei.ttf) first, then each font in the assets folder
     * "fonts", named after its file without the extension.
     */
    public static List<Font> listAssetFonts(Context context) {
        List<Font> fonts = new ArrayList<Font>();
        fonts.add(new Font("系统默认", "yahei.ttf", ""));
        try {
            for (String file : context.getAssets().list("fonts")) {
                InputStream in = context.getAssets().open("fonts/" + file);
                String size = Formatter.formatFileSize(context, in.available());
                in.close();
                int dot = file.lastIndexOf('.');
                fonts.add(new Font(dot > 0 ? file.substring(0, dot) : file, "fonts/" + file, size));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fonts;
    }

    public String getFileName() {
        return fileName;
    }

    /** The path in the assets, as Typeface.createFromAsset takes it. */
    public String getFilePath() {
        return filePath;
    }

    public Map<String, String> getFileMap() {
        return fileMap;
    }
}
