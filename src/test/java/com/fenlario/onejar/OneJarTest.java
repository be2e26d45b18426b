/*
 * End-to-end tests for the one-jar launcher. runPacked compiles two small classes with the system
 * compiler and jars them into main/main.jar and lib/util.jar. It packs those with the launcher
 * classes found where Boot was loaded from, runs "java -jar" on the result with args a b, and
 * returns the merged output. Each test supplies the body of demo.Hello and checks the output and
 * exit status.
 */
package com.fenlario.onejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import javax.tools.ToolProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Packs a small program into a one-jar and runs it with "java -jar" through OneJar and Boot. */
public class OneJarTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 16 × 20000 + 3 = 320003 characters, so a resource read only in part would show a wrong
     * length or hash.
     */
    private static final String DATA = "0123456789abcdef".repeat(20000) + "END";

    /**
     * Appended to Hello; reads a URL's whole stream as UTF-8.
     */
    private static final String READ = "static String read(java.net.URL u) throws Exception {"
            + " try (java.io.InputStream in = u.openStream()) { return new String(in.readAllBytes(), \"UTF-8\"); } }";

    @Test
    public void runsPackedProgramAndReadsResourcesWhole() throws Exception {
        // Hello prints the joined args, then reads data.txt twice: once via getResource and once
        // via an explicit onejar: URL naming the nested lib jar. It prints length and hash each
        // time.
        String out = runPacked("public static void main(String[] a) throws Exception {"
                + " System.out.println(\"Hello \" + demo.Util.join(a));"
                + " String s = read(Hello.class.getResource(\"/demo/data.txt\"));"
                + " System.out.println(Hello.class.getResource(\"/demo/data.txt\") + \" \" + s.length() + \" \" + s.hashCode());"
                + " String jar = new java.io.File(System.getProperty(\"java.class.path\")).toURI().toString();"
                + " s = read(new java.net.URL(\"onejar:\" + jar + \"!/lib/util.jar!/demo/data.txt\"));"
                + " System.out.println(\"in lib \" + s.length() + \" \" + s.hashCode()); }", 0);
        String whole = DATA.length() + " " + DATA.hashCode();
        // "OneJar(a, b)" is expected before Hello's own output, getResource must yield
        // onejar:/demo/data.txt, and both reads must match DATA exactly.
        assertEquals("OneJar(a, b)\nHello a+b\nonejar:/demo/data.txt " + whole + "\nin lib " + whole + "\n", out);
    }

    @Test
    public void missingResourceFailsWithIOException() throws Exception {
        String out = runPacked("public static void main(String[] a) throws Exception {"
                + " read(new java.net.URL(\"onejar:/demo/missing.txt\")); }", 1);
        // out doubles as the assertion message, so a failure shows the whole program output.
        assertTrue(out, out.contains("java.io.IOException: cl.getByteStream() returned null for /demo/missing.txt"));
    }

    /** Builds onejar.jar (OneJar's classes, main/main.jar with demo.Hello, lib/util.jar) and runs it with a b. */
    private String runPacked(String helloBody, int exitCode) throws Exception {
        File src = tmp.newFolder("src"), classes = tmp.newFolder("classes");
        Path hello = src.toPath().resolve("Hello.java"), util = src.toPath().resolve("Util.java");
        Files.writeString(hello, "package demo; public class Hello { " + helloBody + " " + READ + " }");
        Files.writeString(util, "package demo; public class Util { public static String join(String[] a) { return String.join(\"+\", a); } }");
        // Null streams make the compiler use System's; exit status 0 means both sources compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.getPath(), hello.toString(), util.toString()));

        Path demo = classes.toPath().resolve("demo");
        File main = tmp.newFile("main.jar"), lib = tmp.newFile("util.jar"), oneJar = tmp.newFile("onejar.jar");
        jar(main, "demo.Hello", "demo/Hello.class", Files.readAllBytes(demo.resolve("Hello.class")));
        // Util.class and data.txt sit only in the lib jar, so both must be found through the
        // nested-jar lookup.
        jar(lib, null, "demo/Util.class", Files.readAllBytes(demo.resolve("Util.class")),
                "demo/data.txt", DATA.getBytes(StandardCharsets.UTF_8));
        // The classpath location of Boot, walked below as a directory tree of class files.
        Path boot = new File(Boot.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        // open writes a manifest naming OneJar as Main-Class.
        try (JarOutputStream out = open(oneJar, "OneJar"); Stream<Path> files = Files.walk(boot)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = boot.relativize(p).toString().replace(File.separatorChar, '/');
                // Takes the top-level OneJar.class and every class under com/fenlario/onejar/; &&
                // binds before ||.
                if (name.equals("OneJar.class") || name.startsWith("com/fenlario/onejar/") && name.endsWith(".class")) {
                    put(out, name, Files.readAllBytes(p));
                }
            }
            put(out, "main/main.jar", Files.readAllBytes(main.toPath()));
            put(out, "lib/util.jar", Files.readAllBytes(lib.toPath()));
        }

        // Runs the java binary of the current JVM; stderr is merged so stack traces land in the
        // output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", oneJar.getPath(), "a", "b")
                .redirectErrorStream(true).start();
        // Read to the end before waitFor; CRLF is normalised so the expected strings hold on any
        // system.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
        if (exitCode == 0) {
            assertEquals(out, 0, p.waitFor());
        } else {
            assertNotEquals(out, 0, p.waitFor());
        }
        return out;
    }

    private static void jar(File file, String mainClass, Object... entries) throws Exception {
        try (JarOutputStream out = open(file, mainClass)) {
            // entries alternate name and bytes: a name at each even index, its contents right
            // after.
            for (int i = 0; i < entries.length; i += 2) {
                put(out, (String) entries[i], (byte[]) entries[i + 1]);
            }
        }
    }

    private static JarOutputStream open(File file, String mainClass) throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // A jar without a main class gets only Manifest-Version.
        if (mainClass != null) {
            mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
        }
        return new JarOutputStream(new FileOutputStream(file), mf);
    }

    private static void put(JarOutputStream out, String name, byte[] bytes) throws Exception {
        out.putNextEntry(new JarEntry(name));
        out.write(bytes);
        out.closeEntry();
    }
}
