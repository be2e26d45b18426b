package com.fenlario.onejar;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Starts the program packed inside the running jar: main/main.jar, whose manifest names the main
 * class, and the library jars lib/*.jar, all loaded by a {@link JarClassLoader}.
 */

public class Boot {

    private static JarClassLoader classLoader;

    public static void run(String[] args) throws Exception {
        // The JDK finds the onejar: scheme's handler as <package>.onejar.Handler.
        String pkgs = System.getProperty("java.protocol.handler.pkgs");
        System.setProperty("java.protocol.handler.pkgs", pkgs == null ? "com.fenlario" : pkgs + "|com.fenlario");
        classLoader = new JarClassLoader(getMyJarPath(), Boot.class.getClassLoader());
        InputStream manifest = classLoader.getByteStream(JarFile.MANIFEST_NAME);
        String main = manifest == null ? null : new Manifest(manifest).getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
        if (main == null) {
            throw new IllegalStateException("No Main-Class in the manifest of " + JarClassLoader.MAIN_JAR + " in " + getMyJarPath());
        }
        Thread.currentThread().setContextClassLoader(classLoader);
        try {
            classLoader.loadClass(main).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    public static JarClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * The path of the jar this class was loaded from: the one that "java -jar" started.
     */
    public static String getMyJarPath() {
        try {
            return new File(Boot.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot find the running jar", e);
        }
    }
}
