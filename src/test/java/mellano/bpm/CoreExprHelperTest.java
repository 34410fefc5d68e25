/*
 * Evaluates core expressions through CoreExprHelper against two kinds of context. One is a map
 * whose "Var" entry holds process variables; the other is a CoreJdbcFocusObjectImpl on a row of
 * the engine's H2 database, which the tests read and write. The database URL goes into the
 * apm.db.url property once before all tests and is restored after them, and the static temp
 * directory means every test shares one database. Further tests cover a serializable focus string,
 * LiteSimpleDataModel writing into a variable map, LiteProcessVo's history policy class and
 * LiteHistoryManager's transaction after a failed insert.
 */
package mellano.bpm;

import mellano.core.CoreRuntimeException;
import mellano.bpm.lite.LiteProcessVo;
import mellano.bpm.lite.LiteSimpleDataModel;
import mellano.bpm.lite.definitionhistory.NullHistoryPolicy;
import mellano.bpm.lite.historyloader.LiteHistoryManager;
import mellano.bpm.lite.SerializableRootContextFocus;
import mellano.core.datapath.CoreJdbcFocusObjectImpl;
import mellano.epi.session.EpiSessionContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Core expressions and data paths as the engine evaluates them (CoreExprHelper): over the
 * process variables of a context map, and over a row of the engine's database.
 */
class CoreExprHelperTest {

    @TempDir
    static Path dbDir;

    private static String previousDbUrl;

    @BeforeAll
    static void useFreshDatabase() {
        previousDbUrl = System.setProperty("apm.db.url", "jdbc:h2:" + dbDir.resolve("apm") + ";AUTO_SERVER=TRUE");
    }

    @AfterAll
    static void forgetDatabase() {
        // setProperty rejects null, so a property that was unset before is cleared instead of set.
        if (previousDbUrl == null) System.clearProperty("apm.db.url"); else System.setProperty("apm.db.url", previousDbUrl);
    }

    /**
     * Builds {Var={amount, tier}}. In an expression, "$Var:amount" names the key amount of the map
     * stored under Var.
     */
    private static Map varContext(Object amount, String tier) {
        Map var = new HashMap();
        var.put("amount", amount);
        var.put("tier", tier);
        Map ctx = new HashMap();
        ctx.put("Var", var);
        return ctx;
    }

    @Test
    void conditionOnProcessVariables() {
        // 150 > 100 holds, so the result depends only on the tier: gold gives TRUE and silver
        // gives FALSE.
        String cond = "$Var:amount > 100 and $Var:tier = \"gold\"";
        assertEquals(Boolean.TRUE, CoreExprHelper.evaluateCoreExpr(null, varContext(Integer.valueOf(150), "gold"), cond));
        assertEquals(Boolean.FALSE, CoreExprHelper.evaluateCoreExpr(null, varContext(Integer.valueOf(150), "silver"), cond));
    }

    @Test
    void decisionGatewayInList() {
        Map ctx = varContext(Integer.valueOf(1), "gold");
        // "~" splits the list into silver and gold, and gold matches. "old" is part of "gold" but
        // is not an item of its own, so the match is on whole items only.
        assertTrue(CoreExprHelper.evaluate23CoreExpr(null, "gold", "in list \"silver~gold\"", ctx, "~", null));
        assertFalse(CoreExprHelper.evaluate23CoreExpr(null, "old", "in list \"silver~gold\"", ctx, "~", null));
    }

    @Test
    void numberComparesWithNumericText() {
        // 150 >= "99" holds as numbers, not as text
        Map ctx = varContext("99", "gold");
        // Here amount is the text "99" while the left side is the Integer 150. Compared as text,
        // the first characters "1" and "9" would decide, and "150" would come before "99".
        assertTrue(CoreExprHelper.evaluate23CoreExpr(null, Integer.valueOf(150), ">= $Var:amount", ctx, "~", null));
    }

    @Test
    void unknownContextFails() {
        // The map holds only Var, so the Cdo context in "$Cdo:x" is unknown. Evaluation throws
        // rather than returning null or false.
        assertThrows(CoreRuntimeException.class,
                () -> CoreExprHelper.evaluateCoreExpr(null, varContext(null, null), "$Cdo:x = 1"));
    }

    @Test
    void dataPathReadsAndWritesEngineRow() throws Exception {
        Connection con = DbUtil.getConnection();
        // The row is inserted through plain JDBC and that connection is closed before any
        // expression runs, so the focus object must find the row in the database.
        try {
            PreparedStatement ps = con.prepareStatement(
                    "insert into TABLE_BPM_PROC_INST (objid, root_status, exec_domain) values (?, ?, ?)");
            ps.setString(1, "77");
            ps.setInt(2, 5);
            ps.setString(3, "east");
            ps.executeUpdate();
            ps.close();
        } finally {
            con.close();
        }
        Map ctx = new HashMap();
        // The focus names the table, the key column OBJID and the key 77. The map key ProcInst is
        // what "$ProcInst:" refers to.
        ctx.put("ProcInst", new CoreJdbcFocusObjectImpl(null, "table_bpm_proc_inst", "OBJID", "77",
                Focus.defaultResourceName));
        assertEquals(Boolean.TRUE, CoreExprHelper.evaluateCoreExpr(null, ctx, "$ProcInst:root_status = 5"));

        // neverCreateCN is enough here because the row exists. The read that follows shows the
        // write reached the row the focus points at.
        CoreExprHelper.writeCoreDataPath(null, ctx, "west", "$ProcInst:exec_domain", RecordCreationType.neverCreateCN,
                Boolean.FALSE);
        assertEquals("west", CoreExprHelper.evaluateCoreExpr(null, ctx, "$ProcInst:exec_domain"));
    }

    @Test
    void neverCreateWriteOnMissingRowFails() {
        Map ctx = new HashMap();
        // "no-such" matches no row, and neverCreateCN forbids inserting one, so the write must
        // throw.
        ctx.put("ProcInst", new CoreJdbcFocusObjectImpl(null, "table_bpm_proc_inst", "OBJID", "no-such",
                Focus.defaultResourceName));
        assertThrows(CoreRuntimeException.class, () -> CoreExprHelper.writeCoreDataPath(null, ctx, "west",
                "$ProcInst:exec_domain", RecordCreationType.neverCreateCN, Boolean.FALSE));
    }

    @Test
    void serializableFocusStringGivesInstanceOfNamedClass() {
        // The text after "S:" names the class. validate checks both the kind and the class name,
        // and toString gives back the same string.
        Focus focus = SerializableRootContextFocus.fromString("S:java.util.ArrayList");
        focus.validate(FocusKind.serializableRootContextCN, "java.util.ArrayList");
        assertEquals("S:java.util.ArrayList", focus.toString());
    }

    @Test
    void clearedLiteDataModelWritesNewValueToProcessVariables() {
        Map var = new HashMap();
        var.put("tier", "gold");
        // Binds the model to the key tier of the map, with gold as the starting value.
        LiteSimpleDataModel dm = new LiteSimpleDataModel(var, "tier", "gold");
        // Even after clearField, setValue still writes through to the variable map, replacing gold
        // with silver.
        dm.clearField("default_fld");
        dm.setValue("default_fld", "silver");
        assertEquals("silver", var.get("tier"));
    }

    @Test
    void liteProcessUsesItsOwnHistoryPolicyClass() {
        // The result is dropped: without a class name set, this call only has to return without
        // throwing.
        new LiteProcessVo().getHistoryPolicy();
        LiteProcessVo vo = new LiteProcessVo();
        vo.setHistPolicyClassName(NullHistoryPolicy.class.getName());
        assertTrue(vo.getHistoryPolicy() instanceof NullHistoryPolicy);
    }

    @Test
    void liteDataModelKeepsDigitCharacter() {
        Map var = new HashMap();
        // The Character start value sets the type, so the text "7" is stored as the Character '7'
        // rather than as a String or a number.
        LiteSimpleDataModel dm = new LiteSimpleDataModel(var, "grade", Character.valueOf('a'));
        dm.setStringValue("default_fld", "7");
        assertEquals(Character.valueOf('7'), var.get("grade"));
    }

    @Test
    void failedLiteHistoryInsertLeavesNoTransactionOpen() {
        // The session is made current so that saveLiteHistory runs in its transaction. It is unset
        // in finally so that later tests do not see it.
        EpiSessionContext session = EpiSessionContext.create();
        session.setCurrentSession();
        try {
            Map extra = new HashMap();
            // The history table has no such column, so the insert fails. Afterwards the session's
            // transaction must no longer be active.
            extra.put("no_such_column", "x");
            assertThrows(CoreRuntimeException.class, () -> LiteHistoryManager.saveLiteHistory("p1", "h", extra));
            assertFalse(session.getTransaction().isActive());
        } finally {
            session.unsetCurrentSession();
        }
    }
}
