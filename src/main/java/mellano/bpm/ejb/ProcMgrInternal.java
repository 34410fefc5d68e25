package mellano.bpm.ejb;

import mellano.bpm.ProcMgrUtil;

/**
 * Internal operations that run under their own pooled session context.
 */
public interface ProcMgrInternal
{
  /**
   * Creates a step instance for the given step under the given parent process instance.
   */
  ProcMgrUtil.MkStpInstResult mkStpInst(
    java.lang.String parentProcInstId,
    java.lang.String stepId)
    throws java.lang.Exception;

	/** This runs a <code>Runnable</code> in a separate EpiSessionContext.
	 */
	void doRunnable(java.lang.Runnable r)
		throws java.lang.Exception;
}
