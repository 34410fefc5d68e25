/*
 * Adds a readable and writable description to a process instance element node.
 */
package mellano.bpm.monitor.valueobject;

 public interface ProcInstElemDetails  extends ProcInstElemNode
 {

    public String getDescription();

    public void setDescription(String description);

 }
