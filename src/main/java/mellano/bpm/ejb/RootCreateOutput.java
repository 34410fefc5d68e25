/*
 * Result of creating a root process instance; adds the new instance id, null until set, to the
 * common execution output.
 */
package mellano.bpm.ejb;

public class RootCreateOutput extends ExecOutput {
    static final long serialVersionUID = 7513227666448103001L;

    private String procInstId = null;

    public String getProcInstId( ) { return procInstId; }
    public void setProcInstId( String val ) { procInstId = val; }
}
