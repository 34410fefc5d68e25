/*
 * Local EJB view exposing ProcMgrInternal operations; adds no methods.
 */
package mellano.bpm.ejb;

import javax.ejb.EJBLocalObject;

public interface ProcMgrInternalLocal
extends EJBLocalObject
,ProcMgrInternal
{
}
