package mellano.bpm.monitor.dialog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.MonitorPrefSection;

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
}
