package com.fenlario.onejar;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads classes and resources from the jars packed inside the running jar: main/main.jar first,
 * then lib/*.jar. Their resources are given out as onejar: URLs, read back through getByteStream.
 */

public class JarClassLoader extends ClassLoader {

    public static final String MAIN_JAR = "main/main.jar";

    /**
     * Maps an entry name inside a packed jar to its bytes; only the constructor fills it, and
     * everything else only reads it.
     */
    private final Map<String, byte[]> entries = new HashMap<>();

    public JarClassLoader(String jarPath, ClassLoader parent) throws IOException {
        super(parent);
        try (JarFile jar = new JarFile(jarPath)) {
            ZipEntry main = jar.getEntry(MAIN_JAR);
            if (main == null) {
                throw new FileNotFoundException(MAIN_JAR + " in " + jarPath);
            }
            // Loading main.jar before any library is what lets its entries shadow library entries
            // of the same name.
            load(jar.getInputStream(main));
            for (ZipEntry e : Collections.list(jar.entries())) {
                if (e.getName().startsWith("lib/") && e.getName().endsWith(".jar")) {
                    load(jar.getInputStream(e));
                }
            }
        }
    }

    private void load(InputStream in) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (!e.isDirectory()) {
                    // readAllBytes stops at the end of the current zip entry, so each name gets
                    // only its own content.
                    entries.putIfAbsent(e.getName(), zip.readAllBytes());
                }
            }
        }
    }

    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] b = entries.get(name.replace('.', '/') + ".class");
        if (b == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, b, 0, b.length);
    }

    protected URL findResource(String name) {
        try {
            // For example, "a/b.txt" gives "onejar:/a/b.txt"; a name that is not packed gives
            // null.
            return entries.containsKey(name) ? new URL(null, Handler.PROTOCOL + ":/" + name, new Handler()) : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The whole content of a packed resource, or null if there is none; a leading "/" is ignored.
     */
    public InputStream getByteStream(String name) {
        byte[] b = entries.get(name.startsWith("/") ? name.substring(1) : name);
        return b == null ? null : new ByteArrayInputStream(b);
    }
}
