/* Stand-in for the older process engine (com.dalvatec.procmgr.data): an action of a process tree. */
package com.dalvatec.procmgr.data;

/**
 * An action within a process tree.
 */
public class ActionBranch {

    private final ActionVO m_ActionVO;

    ActionBranch(ActionVO actionVO) {
        m_ActionVO = actionVO;
    }

    public ActionVO getActionVO() {
        return m_ActionVO;
    }
}
