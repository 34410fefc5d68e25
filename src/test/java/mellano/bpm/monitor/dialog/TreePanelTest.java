package mellano.bpm.monitor.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** Loads the tree's icons: run under Xvfb. */
class TreePanelTest {

    @Test
    void confirmPromptNamesTheCommandThatHasNoText() throws Exception {
        // the prompt of a root instance's command, as getConfirmPrompt builds it
        Method localize = TreePanel.class.getDeclaredMethod("localize", String.class);
        // localize is private and static, so it is reached through reflection and invoked with a
        // null target.
        localize.setAccessible(true);
        // With no text of its own, the command's name is used as it stands.
        assertEquals("globalConfirm: SuspendRootProcInst",
                TreePanel.msg.get(Msg.globalConfirmCN, localize.invoke(null, "SuspendRootProcInst")));
    }
}
