/*
 * Holds a needTxn flag and a reusable list, both reset together by init.
 */
package mellano.bpm;

import java.util.ArrayList;
import java.util.List;

class FinishInfo
{
    boolean needTxn;


    private List m_CheckInFlowsDepsSatisfiedList = new ArrayList();

    List getCheckInFlowsDepsSatisfiedList()
    {
        return m_CheckInFlowsDepsSatisfiedList;
    }

    void init()
    {
        needTxn = false;

        // Clears in place, so lists already handed out by the getter see the reset.
        m_CheckInFlowsDepsSatisfiedList.clear();
    }

}
