/*
 * Builds MainFrame windows over a MonitorPrefSection for user tester and checks four behaviours.
 * The recovery menu item follows the admin flags in ApmMain, and each newly selected tree path
 * calls filterSelectedCb. DialogHelper keeps its format after parsing a Date.toString string, and
 * Enter on the grid calls openSelectedProcInst. Two tests override package-visible methods in
 * anonymous subclasses to record calls instead of running them. Every frame is disposed in
 * finally, and reset puts the shared static admin flags back after each test.
 */
package mellano.bpm.monitor.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.MonitorPrefSection;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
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
            // Each change of a flag is followed by updateAdminActions before the menu item is
            // checked.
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
            // Records the path each call receives instead of running a filter.
            void filterSelectedCb(TreePath path) {
                run.add(path);
            }
        };
        try {
            // Rows 0 and 1 are the first two visible rows of the tree as the constructor built it.
            TreePath first = frame.filterTree.getPathForRow(0);
            TreePath second = frame.filterTree.getPathForRow(1);
            frame.filterTree.setSelectionPath(first);
            frame.filterTree.setSelectionPath(second);
            // as find by id, a Save or a Delete leave the tree: the deselected node runs nothing
            frame.filterTree.clearSelection();
            // Two selections give two calls, in order, and clearing the selection adds none.
            assertEquals(List.of(first, second), run);
        } finally {
            frame.dispose();
        }
    }

    @Test
    void theGridKeepsTheUsersDateFormatAfterADateInItsToStringFormIsParsed() {
        // The pattern is set here so that the result does not depend on a format another test left
        // in DialogHelper.
        DialogHelper.setDateFormat("M/d/yy HH:mm:ss");
        Date date = new Date(0);
        // Date.toString's form: the last of the three patterns parseDate tries
        assertEquals(date, DialogHelper.parseDate(date.toString()));
        // formatDate must still use M/d/yy HH:mm:ss after parseDate has tried its other patterns;
        // for new Date(0) it gives the same string as a fresh SimpleDateFormat in the default time
        // zone.
        assertEquals(new SimpleDateFormat("M/d/yy HH:mm:ss").format(date), DialogHelper.formatDate(date));
    }

    @Test
    void enterOpensTheSelectedInstance() {
        List<Integer> opened = new ArrayList<>();
        MainFrame frame = new MainFrame("monitor", "upa_16.png", new MonitorPrefSection("tester")) {
            void openSelectedProcInst() {
                opened.add(grid.getSelectedRow());
            }
        };
        try {
            // Two empty rows sized to the column count give the grid rows to select; the cell
            // values do not matter.
            frame.gridModel.fillData(new Object[][] { new Object[MainFrame.colNames.length], new Object[MainFrame.colNames.length] });
            frame.grid.changeSelection(0, 0, false, false); // as a click on the first row
            // as the focused table handles a key: its listeners first, then its key bindings
            for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
                // Each event carries VK_ENTER and the char '\n', with time and modifiers 0.
                KeyEvent e = new KeyEvent(frame.grid, id, 0, 0, KeyEvent.VK_ENTER, '\n');
                for (KeyListener l : frame.grid.getKeyListeners()) {
                    if (id == KeyEvent.KEY_PRESSED)
                        l.keyPressed(e);
                    else
                        l.keyReleased(e);
                }
                // processKeyBindings hands the event to the component's key bindings after the
                // listeners have run.
                SwingUtilities.processKeyBindings(e);
            }
            // Pressed and released together must open row 0 exactly once.
            assertEquals(List.of(0), opened);
        } finally {
            frame.dispose();
        }
    }
}
