/*
 * Tests a handful of basic pieces the engine relies on: message tables, enum display names, the
 * kinds of project exceptions, and loading process classes back from stored bytes. Each test
 * stands alone and uses only static lookups, except the last. That test compiles a small class
 * into a temporary directory with the system Java compiler.
 */
package mellano.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.tools.ToolProvider;

import mellano.epi.error.ApplicationException;
import mellano.epi.error.ContractException;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FoundationTest {

    @TempDir
    Path tmp;

    @Test
    void messageKeysResolveLazilyAndOutOfRangeIndexDoesNotThrow() {
        // mellano.bpm.Msg builds def before values; the key is found on first use.
        assertEquals("expBadFullName: a.b, x", Msg.def.get(338, "a.b", "x"));
        // LiteProcInstFactory asks the lite table (18 keys) for index 338.
        assertEquals("mellano.bpm.lite#338: a.b", mellano.bpm.lite.Msg.def.get(338, "a.b"));
        // A negative index also falls back to the table name and index, with nothing appended
        // because no arguments are given.
        assertEquals("mellano.bpm.lite#-1", mellano.bpm.lite.Msg.def.get(-1));
    }

    @Test
    void enumWithoutTranslationShowsItsName() {
        // With no French text for the constant, its name serves as its display text, and valueOf
        // maps that name back to the same constant.
        assertEquals("backgroundOnly", RunType.backgroundOnlyCN.toString(Locale.FRENCH));
        assertSame(RunType.backgroundOnlyCN, RunType.valueOf("backgroundOnly", Locale.FRENCH));
    }

    @Test
    void projectExceptionsKeepTheirKinds() {
        // StepInstNotFoundException is a checked ApplicationException; its message is the key
        // followed by the id.
        Exception notFound = new StepInstNotFoundException("42", null);
        assertTrue(notFound instanceof ApplicationException);
        assertFalse(notFound instanceof RuntimeException);
        assertEquals("expStepInstNotFound: 42", notFound.getMessage());

        // BusProcNotFoundException is an unchecked ContractException; the lookup kind nameCN
        // appears as "name" before the looked-up value.
        Exception noProc = new BusProcNotFoundException("p.Q", LookupKeyKind.nameCN);
        assertTrue(noProc instanceof ContractException);
        assertTrue(noProc instanceof RuntimeException);
        assertEquals("expBusinessProcessNotFound: name, p.Q", noProc.getMessage());
    }

    @Test
    void jarredProcessClassesLoadBackThroughProcessClassLoader() throws Exception {
        File src = tmp.resolve("Demo_1.java").toFile();
        Files.writeString(src.toPath(), "package mellano.bpm.expr; public class Demo_1 { public static class Inner {} }");
        // run returns 0 on success; with -d the class files land under tmp in their package
        // folders, where the lines below look for them.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-d", tmp.toString(), src.getPath()));
        File dir = tmp.resolve("mellano/bpm/expr").toFile();
        // The inner class is compiled to a file of its own, and both files are packed together.
        File[] classes = {new File(dir, "Demo_1.class"), new File(dir, "Demo_1$Inner.class")};

        // What ArchiveInstaller stores and BusProcManagerCls reads back.
        byte[] stored = JdkCompatibilityHelperFactory.get().getJarredBytes(classes);
        // unpackBytes reverses getJarredBytes, giving the jar bytes that getProcessClass loads
        // from.
        byte[] jar = JdkCompatibilityHelperFactory.get().unpackBytes(stored);
        // The name "Demo-1" yields the class mellano.bpm.expr.Demo_1, the class compiled above.
        Class cls = ProcessClassLoader.getProcessClass("Demo-1", "Demo-1", jar, null);
        assertEquals("mellano.bpm.expr.Demo_1", cls.getName());
    }
}
