/*
 * Common contract for process instance element nodes: a renameable name, objid, element type, live
 * instance and design lookups.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusProcElem;
import mellano.bpm.ProcInstElem;

public interface ProcInstElemNode
{

     public String getNodeName();

    public void setNodeName(String name);

    public String getObjid();

    public ProcInstElemType getType();

    public ProcInstElem getProcInstElem();

    public BusProcElem getBusProcElem();

}
