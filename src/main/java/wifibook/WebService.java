/*
 * Runs an HTTP server on a background thread, serving one connection at a time. start opens the
 * listening socket on HTTP_PORT once, and the thread accepts clients until stop closes it. handle
 * reads the request line and headers and, for a POST, the body, which it passes to receive. It
 * then answers every request with the same upload page carrying receive's message. receive saves
 * the first multipart file as an EPUB in the book folder and adds a shelf row if none exists for
 * that path and user. It then posts a reload event.
 */
package wifibook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.utils.BookMarketUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

import org.greenrobot.eventbus.EventBus;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Wi-Fi book transfer: a small HTTP server on this device. Its page has an upload form; an .epub
 * sent from it is saved into the user's book folder and put on the shelf.
 */
public class WebService {
    /**
     * Non-null only while a server runs; written only inside the synchronized start and stop.
     */
    private static ServerSocket server;

    public static synchronized void start(Context context) {
        // A second start while running does nothing.
        if (server != null) {
            return;
        }
        // The thread holds the application context rather than the caller's.
        Context app = context.getApplicationContext();
        try {
            server = new ServerSocket(Constants.HTTP_PORT);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The thread keeps its own socket, even after stop nulls the field or a later start opens
        // a new one.
        ServerSocket socket = server;
        new Thread(() -> {
            while (!socket.isClosed()) {
                // Clients are served one after another on this thread; try-with-resources closes
                // each connection after its reply.
                try (Socket client = socket.accept()) {
                    handle(app, client);
                } catch (IOException e) {
                    // When stop closes the socket, accept throws and the loop ends quietly; other
                    // failures are printed and the loop goes on.
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "WebService").start();
    }

    public static synchronized void stop(Context context) {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            server = null;
        }
    }

    private static void handle(Context context, Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String request = readLine(in);
        Map<String, String> headers = new HashMap<>();
        // Headers end at the first empty line, or at stream end, where readLine also returns "".
        // Names are lower-cased so the lookups below match any case.
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        String message = "";
        if (request.startsWith("POST")) {
            // The body size comes only from Content-Length; with no such header the body is empty.
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            // read can return fewer bytes than asked, so it repeats until the body is full or the
            // stream ends.
            for (int n = 0, r; n < body.length && (r = in.read(body, n, body.length - n)) > 0; n += r) ;
            message = receive(context, headers.getOrDefault("content-type", ""), body);
        }
        // & and < in the message are escaped before it goes into the page.
        byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>WIFI传书</title></head><body><h2>WIFI传书</h2><p>" + message.replace("&", "&amp;").replace("<", "&lt;")
                + "</p><form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"file\" accept=\".epub\">"
                + "<button type=\"submit\">上传</button></form></body></html>").getBytes(UTF_8);
        OutputStream out = client.getOutputStream();
        // Content-Length counts the page's UTF-8 bytes, not its characters.
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + page.length
                + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
        out.write(page);
        out.flush();
    }

    /** Saves the book of a multipart upload and adds it to the shelf; returns what to tell the sender. */
    private static String receive(Context context, String contentType, byte[] body) throws IOException {
        // The delimiter is "--" plus the boundary parameter: boundary=abc gives "--abc".
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets into body.
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), s = new String(body, ISO_8859_1);
        // head is the first delimiter, start is the blank line ending that part's headers, and end
        // is the CRLF before the next delimiter. The file bytes are therefore [start + 4, end).
        int head = s.indexOf(boundary), start = s.indexOf("\r\n\r\n", head), end = s.indexOf("\r\n" + boundary, start);
        // Only the first part is examined, and it must carry a filename.
        if (head < 0 || start < 0 || end < 0 || !s.substring(head, start).contains("filename=\"")) {
            return "没有收到文件";
        }
        // Turns the header chars back into bytes to decode the file name as UTF-8.
        String name = new String(s.substring(head, start).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").getBytes(ISO_8859_1), UTF_8);
        // Keeps only the last path segment, with backslashes counted as separators:
        // "C:\books\a.epub" becomes "a.epub".
        name = new File(name.replace('\\', '/')).getName();
        if (!name.toLowerCase().endsWith(".epub")) {
            return "只能上传 .epub 文件";
        }
        // A file of the same name in the book folder is overwritten.
        File file = new File(BookMarketUtil.getPath(context), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Arrays.copyOfRange(body, start + 4, end));
        }
        String title;
        try (InputStream in = new FileInputStream(file)) {
            new ZipFile(file).close(); // epublib never returns on bytes that are not a zip
            Book book = new EpubReader().readEpub(in);
            title = book.getTitle();
        } catch (IOException | RuntimeException e) {
            // The saved file is removed when it does not open as a zip or as an EPUB.
            file.delete();
            return name + " 不是有效的 EPUB 文件";
        }
        String userId = BaseApplication.getUserLocalStore(context).getUserData().getUserID();
        DBHelper dbHelper = new DBHelper(context);
        // One shelf row per file path and user; re-uploading the same name keeps the existing row.
        Cursor cursor = dbHelper.queryBook(new String[]{"id"}, "filepath=? and userid=?", new String[]{file.getAbsolutePath(), userId});
        boolean known = cursor.getCount() > 0;
        cursor.close();
        if (!known) {
            // A book from the device has no id on the server: it gets the next free negative id.
            cursor = dbHelper.queryBook(new String[]{"min(bookid)"}, "bookid<0", null);
            // With ids -1 and -4 present, min is -4 and the new id is -5; with no negative ids the
            // result is -1.
            int bookId = (cursor.moveToFirst() ? Math.min(0, cursor.getInt(0)) : 0) - 1;
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("bookid", bookId);
            // Without a title, the file name minus ".epub" is used: "a.epub" gives "a".
            values.put("bookname", title == null || title.isEmpty() ? name.substring(0, name.length() - 5) : title);
            values.put("author", "");
            values.put("bookdetail", "");
            values.put("bookpath", "");
            values.put("groupid", 0);
            // Left empty, so the shelf takes the cover and authors from the book itself.
            values.put("bookimage", "");
            values.put("userid", userId);
            values.put("has_buy", 1);
            values.put("has_download", 1);
            values.put("filepath", file.getAbsolutePath());
            dbHelper.insertBook(values);
        }
        // Posted whether or not a row was added, so the shelf reloads either way.
        EventBus.getDefault().post(new PostEvent(PostEvent.Type.RELOAD_BOOK_LIST, null));
        return name + " 已上传到书架";
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads up to '\n' and drops every '\r'; at stream end it returns what it has read so far,
        // possibly "".
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
