/*
 * Declares what a root process instance node exposes: its objid, its process design and instance,
 * and setters that link it to its triggering step instance and its first, previous, next and
 * latest revisions.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcInst;

public interface RootProcInstNode
{
    String getObjid();


    BusinessProcess getBusinessProcess();


    ProcInst getProcInst();


    void setTriggetingStepInst(String triggeringStepInst);


    void setNextRevision(String nextRevision);


    void setPreviousRevision(String previousRevision);


    void setLatestRevision(String latestRevision);
    
    void setFirstRevision(String firstRevision);


}
