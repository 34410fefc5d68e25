package mellano.bpm;

import mellano.epi.session.EpiSessionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Per-thread state for fault handling: the current element, a lazily made thread label, and ids
 * whose committer may have been set.
 */
public class ThreadFaultInfo {

    private static final ThreadLocal s_threadInfoTls = new ThreadLocal();

    static final String escapeeCommitterThreadCN = "escapedThread";

    private static String threadLabelSuffix = initThreadLabelSuffix();

    private static int numThreadLabels = 0;

    private String threadLabel;

    private ProcInstElem currProcInstElem = null;

    // IDs of the StepInsts/ProcInsts whose committer may have been set in this thread

    private List m_committerWasMaybeSetStepInsts = new ArrayList();

    private List m_committerWasMaybeSetProcInsts = new ArrayList();

    /**
     * Based on the execution start time, generates a string that will represent the thread.
     *
     * @return the suffix to string for the machine-thread.
     */
    private static String initThreadLabelSuffix() {
        StringBuffer buf = new StringBuffer(7);
        buf.append('.');
        // divide the current msec time by 1000 to convert to seconds
        int jvmStartTime = ((int)((System.currentTimeMillis() / 1000) - 1152129931));
        BpmUtil.intToBase64(buf, jvmStartTime);
        return buf.toString();
    }

    /** Returns the current thread's label, creating it on first use. */
    String getThreadLabel() {
        ThreadFaultInfo threadFaultInfo = getThreadInfo();
        String retval = threadFaultInfo.threadLabel;
        if (retval == null) {
            int num;
            // Guards the shared counter so no two threads get the same number.
            synchronized (threadLabelSuffix) {
                num = numThreadLabels++;
            }
            // Label is the base-64 thread number followed by the run suffix.
            StringBuffer buf = new StringBuffer(threadLabelSuffix.length() + 6);
            BpmUtil.intToBase64(buf, num);
            buf.append(threadLabelSuffix);
            retval = buf.toString();
            threadFaultInfo.threadLabel = retval;
        }
        return retval;
    }

    static String committerWasMaybeSetGetThreadLabel(ProcInstElem procInstElem) {
        ThreadFaultInfo threadFaultInfo = getThreadInfo();
        procInstElem.committerWasMaybeSet(threadFaultInfo);
        return threadFaultInfo.getThreadLabel();
    }

    static ThreadFaultInfo getThreadInfo() {
        ThreadFaultInfo threadInfo = (ThreadFaultInfo) s_threadInfoTls.get();
        if (threadInfo == null) {
            EpiSessionContext sess = EpiSessionContext.getCurrentSession();
            // The session manages the thread-local, so per-thread state is tied to the session
            // context.
            sess.manageThreadLocal(s_threadInfoTls);
            threadInfo = new ThreadFaultInfo();
            s_threadInfoTls.set(threadInfo);
        }
        return threadInfo;
    }

    static ProcInstElem getCurrProcInstElem() {
        return getThreadInfo().currProcInstElem;
    }

    public static void setCurrProcInstElem(ProcInstElem procInstElem) {
        getThreadInfo().currProcInstElem = procInstElem;
    }

    void procInstCommitterWasMaybeSet(ProcInst procInst) {
        m_committerWasMaybeSetProcInsts.add(procInst.getId());
    }

    void stepInstCommitterWasMaybeSet(StepInst stepInst) {
        m_committerWasMaybeSetStepInsts.add(stepInst.getId());
    }

    List getStepInstsWhoseCommitterWasMaybeSet() {
        // there can be duplicates; these are removed by using a HashSet

        return new ArrayList(new HashSet(m_committerWasMaybeSetStepInsts));
    }

    List getProcInstsWhoseCommitterWasMaybeSet() {
        // there can be duplicates; these are removed by using a HashSet

        return new ArrayList(new HashSet(m_committerWasMaybeSetProcInsts));
    }

}
