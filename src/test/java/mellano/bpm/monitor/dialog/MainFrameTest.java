package mellano.bpm.monitor.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.MonitorPrefSection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Opens a window: run under Xvfb. */
class MainFrameTest {

    @AfterEach
    void reset() {
        ApmMain.monAuthResult.setAdmin(false);
        ApmMain.denyAdmin = false;
    }

    @Test
    void recoveryFormNeedsAdminRights() {
        ApmMain.monAuthResult.setAdmin(false);
        MainFrame frame = new MainFrame("monitor", "upa_16.png", new MonitorPrefSection("tester"));
        try {
            assertFalse(frame.menuRecoveryForm.isEnabled());

            ApmMain.monAuthResult.setAdmin(true);
            frame.updateAdminActions();
            assertTrue(frame.menuRecoveryForm.isEnabled());

            // an admin started with admin rights denied gets no more than a plain user
            ApmMain.denyAdmin = true;
            frame.updateAdminActions();
            assertFalse(frame.menuRecoveryForm.isEnabled());
        } finally {
            frame.dispose();
        }
    }

    @Test
    void onlyTheSelectedNodeRunsItsFilter() {
        List<TreePath> run = new ArrayList<>();
        MainFrame frame = new MainFrame("monitor", "upa_16.png", new MonitorPrefSection("tester")) {
            void filterSelectedCb(TreePath path) {
                run.add(path);
            }
        };
        try {
            TreePath first = frame.filterTree.getPathForRow(0);
            TreePath second = frame.filterTree.getPathForRow(1);
            frame.filterTree.setSelectionPath(first);
            frame.filterTree.setSelectionPath(second);
            // as find by id, a Save or a Delete leave the tree: the deselected node runs nothing
            frame.filterTree.clearSelection();
            assertEquals(List.of(first, second), run);
        } finally {
            frame.dispose();
        }
    }

    @Test
    void theGridKeepsTheUsersDateFormatAfterADateInItsToStringFormIsParsed() {
        DialogHelper.setDateFormat("M/d/yy HH:mm:ss");
        Date date = new Date(0);
        // Date.toString's form: the last of the three patterns parseDate tries
        assertEquals(date, DialogHelper.parseDate(date.toString()));
        assertEquals(new SimpleDateFormat("M/d/yy HH:mm:ss").format(date), DialogHelper.formatDate(date));
    }
}
