/*
 * Serializable holder for details about a fault: stack trace text, a tree of process-instance
 * elements leading to the fault, a transaction description, input parameters, committer data, the
 * causing throwable and a recover kind. Package code fills it through package-private setters, and
 * public getters read it back. The causing throwable is transient, so after serialization only its
 * byte form remains, and that byte form is set separately. The static appendStr and
 * appendFaultPathToBuf render an instance as text, walking the fault path recursively with growing
 * indentation.
 */
package mellano.bpm;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExtraFaultInfo implements Serializable {

    static final long serialVersionUID = 1L;

    private String stackTraceStr;

    private List pathToFault;
    private String stringRepresentingEpiTransaction;

    private Map inParams;
    private String committer;
    private String committerThreadLabel;

    private transient Throwable m_CausingThrowable;
    private byte[] m_CausingThrowableBytes;

    private FaultRecoverKind faultRecoverKind;

    /**
     * Builds a placeholder with empty strings and an empty path instead of nulls, so appendStr
     * prints empty brackets for them; inParams, committer data and both throwable fields stay
     * null, and the recover kind is finishCN.
     */
    static ExtraFaultInfo createNullReplacement() {
        ExtraFaultInfo retval = new ExtraFaultInfo();
        retval.stackTraceStr = "";
        retval.pathToFault = Collections.EMPTY_LIST;
        retval.stringRepresentingEpiTransaction = "";
        retval.inParams = null;
        retval.committer = null;
        retval.committerThreadLabel = null;
        retval.m_CausingThrowable = null;
        retval.m_CausingThrowableBytes = null;
        retval.faultRecoverKind = FaultRecoverKind.finishCN;
        return retval;
    }

    public static void appendStr(ExtraFaultInfo extra, boolean doShowThrowable, StringBuffer buf) {
        if (extra == null) {
            buf.append("  ExtraFaultInfo: null");
            return;
        }
        // A null inParams map is printed as the text null inside the brackets.
        buf.append("  InParams: [").append(extra.inParams).append("]  pathToFault: [");

        appendFaultPathToBuf(extra.pathToFault, 0, buf);
        buf.append("]");

        // The transaction text is left out when null, but a null stack trace is still printed as
        // null when doShowThrowable is true.
        if (extra.stringRepresentingEpiTransaction != null) {
            buf.append("  stringRepresentingEpiTransaction: [");
            buf.append(extra.stringRepresentingEpiTransaction);
            buf.append("]");
        }
        if (doShowThrowable) {
            buf.append("  stackTraceStr: [");
            buf.append(extra.stackTraceStr);
            buf.append("]");
        }
    }

    public String getCommitter() {
        return committer;
    }

    void setCommitter(String committer) {
        this.committer = committer;
    }

    public Map getInParams() {
        return inParams;
    }

    /**
     * Copies the entries into a new TreeMap with each value passed through String.valueOf, so a
     * null value becomes the text null and later changes to the caller's map are not seen; keys
     * must be non-null and mutually comparable, and a null map throws NullPointerException.
     */
    void setInParams(Map inParams) {
        this.inParams = new TreeMap();
        Iterator it = inParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            this.inParams.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public List getPathToFault() {
        return pathToFault;
    }

    public String getStringRepresentingEpiTransaction() {
        return stringRepresentingEpiTransaction;
    }

    void setPathToFault(List pathToFault) {
        this.pathToFault = pathToFault;
    }

    void setStringRepresentingEpiTransaction(String stringRepresentingEpiTransaction) {
        this.stringRepresentingEpiTransaction = stringRepresentingEpiTransaction;
    }

    public String getStackTraceStr() {
        return stackTraceStr;
    }

    void setStackTraceStr(String stackTraceStr) {
        this.stackTraceStr = stackTraceStr;
    }

    public FaultRecoverKind getFaultRecoverKind() {
        return faultRecoverKind;
    }

    void setFaultRecoverKind(FaultRecoverKind faultRecoverKind) {
        this.faultRecoverKind = faultRecoverKind;
    }

    public String getCommitterThreadLabel() {
        return committerThreadLabel;
    }

    void setCommitterThreadLabel(String committerThreadLabel) {
        this.committerThreadLabel = committerThreadLabel;
    }

    /**
     * Writes one line per element, indented by depth spaces, then recurses into getKids with depth
     * plus three, so a process with one child prints the child three spaces further right. A null
     * list appends *null* with no newline, and the same buffer is returned for chaining.
     */
    public static StringBuffer appendFaultPathToBuf(List objs, int depth, StringBuffer buf) {
        if (objs == null) {
            buf.append("*null*");
            return buf;
        }
        int numI = objs.size();
        for (int i = 0; i < numI; i ++) {
            // Every element must be a FaultProcInstElemInfo, or the cast throws
            // ClassCastException.
            FaultProcInstElemInfo fltInfo = (FaultProcInstElemInfo) objs.get(i);
            indent(buf, depth);
            buf.append(fltInfo.toString());
            buf.append("\n");
            appendFaultPathToBuf(fltInfo.getKids(), depth + 3, buf);
        }
        return buf;
    }

    private static void indent(StringBuffer buf, int depth) {
        while (depth -- > 0) {
            buf.append(' ');
        }
    }

    public void setCausingThrowable(Throwable causingThrowable) {
        this.m_CausingThrowable = causingThrowable;
    }

    public Throwable getCausingThrowable() {
        return m_CausingThrowable;
    }

    public void setCausingThrowableBytes(byte[] causingThrowableBytes) {
        this.m_CausingThrowableBytes = causingThrowableBytes;
    }

    public byte[] getCausingThrowableBytes() {
        return this.m_CausingThrowableBytes;
    }
}
