/*
 * Tests PrintExtensionDir.main, which prints the absolute paths of the jar files in an extension
 * folder. The folder comes from -extdir, and when that folder holds no jars, lib/ext under the
 * home path given as the first argument is used instead.
 */
package mellano.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrintExtensionDirTest {
    @TempDir
    Path tmp;

    private static String run(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally even if main throws, so the
        // output of other tests is unaffected.
        System.setOut(new PrintStream(buf, true));
        try {
            PrintExtensionDir.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString().trim();
    }

    @Test
    void printsTheJarsOfTheExtdirFolder() throws Exception {
        Path ext = Files.createDirectories(tmp.resolve("ext"));
        Files.createFile(ext.resolve("a.jar"));
        Files.createFile(ext.resolve("notes.txt"));
        // notes.txt is skipped, so exactly one path is printed.
        assertEquals(ext.resolve("a.jar").toFile().getAbsolutePath(),
                run(tmp.toString(), "-extdir", ext.toString()));
    }

    @Test
    void fallsBackToLibExtUnderTheHome() throws Exception {
        Path libExt = Files.createDirectories(tmp.resolve("lib").resolve("ext"));
        Files.createFile(libExt.resolve("b.jar"));
        Path empty = Files.createDirectories(tmp.resolve("empty"));
        // The -extdir folder exists but is empty, so the jar under lib/ext in the home path is
        // printed instead.
        assertEquals(new File(libExt.toFile(), "b.jar").getAbsolutePath(),
                run(tmp.toString(), "-extdir", empty.toString()));
    }
}
