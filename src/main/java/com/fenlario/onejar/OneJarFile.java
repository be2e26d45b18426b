package com.fenlario.onejar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The jar at jarPath, in which the entry named "path!/main" is the entry main of the jar path packed
 * inside it. Other names are the outer jar's own entries.
 */

public class OneJarFile extends JarFile {

    private final String path;
    private final String main;

    public OneJarFile(String jarPath, String path, String main) throws IOException {
        super(jarPath);
        this.path = path;
        this.main = main;
    }

    public JarEntry getJarEntry(String name) {
        return name.equals(path + "!/" + main) ? new JarEntry(name) : super.getJarEntry(name);
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException {
        if (!entry.getName().equals(path + "!/" + main)) {
            return super.getInputStream(entry);
        }
        ZipEntry jar = getEntry(path);
        if (jar != null) {
            ZipInputStream in = new ZipInputStream(super.getInputStream(jar));
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals(main)) {
                    return in;
                }
            }
            in.close();
        }
        throw new FileNotFoundException(entry.getName() + " in " + getName());
    }
}
