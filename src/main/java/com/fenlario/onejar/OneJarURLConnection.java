/*
 * Opens onejar: jar URLs against the running program's own jar. connect splits the entry name at
 * the first "!/" into an inner jar path and an entry, wrapping both in a OneJarFile; without the
 * separator it opens the outer jar itself. getInputStream connects lazily, then looks up the full
 * entry name.
 */
package com.fenlario.onejar;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.JarFile;

/**
 * URLConnection for onejar: URLs pointing to jarfiles.
 *
 */

public class OneJarURLConnection extends JarURLConnection {

	private JarFile jarFile;
	
	public OneJarURLConnection(URL url) throws MalformedURLException {
		super(url);
	}
	/**
	 * This is null until connect has run; getInputStream runs connect first.
	 */
	public JarFile getJarFile() throws IOException {
		return jarFile;
	}

	public void connect() throws IOException {
        String name = getEntryName();
        String main = null;
        String path = null;
        int ix = name.indexOf("!/");
        if (ix >= 0) {
        	path = name.substring(0, ix);
        	// ix+1+1 skips both separator characters: "lib/a.jar!/x/Y.class" gives path
        	// "lib/a.jar" and main "x/Y.class".
        	main = name.substring(ix+1+1);
            jarFile = new OneJarFile(Boot.getMyJarPath(), path, main);
        } else {
        	jarFile = new JarFile(Boot.getMyJarPath());
        }
	}

	public InputStream getInputStream() throws IOException {
        if (jarFile == null) connect();
        return jarFile.getInputStream(jarFile.getJarEntry(getEntryName()));		
	}
}
