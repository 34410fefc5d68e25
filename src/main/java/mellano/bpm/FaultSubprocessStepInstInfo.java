package mellano.bpm;

import java.util.List;

/** Fault information that is specific to a subprocess step instance. <p>

    Holds the kid ProcInsts of the subprocess and the iteration
    in which the fault occurred.
 */
public class FaultSubprocessStepInstInfo extends FaultStepInstInfo
{
    static final long serialVersionUID = 1L;
    private List m_kidProcInsts;

    private int m_iterCount;

    /** Returns the iteration in which the exception occured.
     */
    public int getIterCount()
    {
        return m_iterCount;
    }

    void setIterCount(int iterCount)
    {
        m_iterCount = iterCount;
    }

    /** Returns the kid ProcInsts of the subprocess.
     */
    public List getKidProcInsts()
    {
        return m_kidProcInsts;
    }

    void setKidProcInsts(List kidProcInsts)
    {
        m_kidProcInsts = kidProcInsts;
    }

    void toStringIntern(StringBuffer buf)
    {
        super.toStringIntern(buf);

        // The superclass output is expected to end in ')'; it is cut off so IterCount lands inside
        // the parentheses, then the ')' is appended again at the end.
        buf.setLength(buf.length()-1); //Remove the final ')'.
            buf.append("  IterCount [");
        buf.append(m_iterCount);
        buf.append("]");

        buf.append(')');
    }

    /**
     * Returns the same list as getKidProcInsts.
     */
    public List getKids()
    {
        return m_kidProcInsts;
    }

}
