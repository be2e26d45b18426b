/*
 * Serves onejar: URLs. A path containing "!/" is handed to a OneJarURLConnection. Any other path
 * gets an anonymous connection whose content type is looked up from the path's file name, and
 * whose bytes come from the boot class loader's getByteStream. connect does nothing, so the
 * resource is fetched only when getInputStream is called.
 */
package com.fenlario.onejar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler for getting resources through the onejar: URL space.
 */

public class Handler extends URLStreamHandler {

    public static String PROTOCOL = "onejar";

    public Handler() {
    }

    protected URLConnection openConnection(final URL u) throws IOException {
        // The URL path is resolved as a resource by the boot class loader.
        final String path = u.getPath();
        if (path.contains("!/")) return new OneJarURLConnection(u); // "onejar:<jar URL>!/lib/a.jar!/x/Y.class"
        return new URLConnection(u) {
            public String getContentType() {
                // If the file name map knows no type for the extension, text/plain is used instead
                // of returning null.
                String type = URLConnection.getFileNameMap().getContentTypeFor(path);
                if (type == null) {
                    type = "text/plain";
                }
                return type;
            }
            public void connect() {
            }
            public InputStream getInputStream() throws IOException {
                InputStream in = Boot.getClassLoader().getByteStream(path);
                // A missing resource is reported as an IOException naming the path, so callers
                // never receive a null stream.
                if (in == null) {
                    throw new IOException("cl.getByteStream() returned null for " + path);
                }
                return in;
            }
        };
    }
}
