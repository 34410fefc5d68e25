/*
 * Output of a cancel, holding the affected process instance id.
 */
package mellano.bpm.lite;

public class LiteCancelOutput {
    private String m_procInstId;

    public String getProcInstId() {
        return m_procInstId;
    }

    public void setProcInstId(String procInstId) {
        m_procInstId = procInstId;
    }
}
