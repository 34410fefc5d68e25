/*
 * Stateless session bean that runs work inside a pooled EpiSessionContext. mkStpInst pushes a
 * context, opens a transaction, loads the parent process instance and step, builds the step
 * instance through ProcMgrUtil, then commits, rolling back on any failure. doRunnable runs a
 * Runnable in such a context without a transaction. Both methods pop the context in a finally
 * block and wrap RuntimeExceptions in BpmOpFailedException.
 */
package mellano.bpm.ejb;

import mellano.bpm.BpmOpFailedException;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstManager;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcMgrUtil;
import mellano.bpm.Step;
import mellano.epi.log.LogManager;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.EpiStatelessSessionBean;

public class ProcMgrInternalBean
                 extends EpiStatelessSessionBean
                 implements ProcMgrInternal
{
  static final long serialVersionUID = 1L;

  public ProcMgrInternalBean()
  {
  }

  public void ejbCreate()
  {
    super.enableSetIffUnset(true);
  }

  public mellano.bpm.ProcMgrUtil.MkStpInstResult mkStpInst(
    java.lang.String parentProcInstId,
    java.lang.String stepId)
    throws java.lang.Exception
  {
    // Set only when the commit throws, so the outer handler can keep exception logging suppressed
    // while wrapping that failure.
    boolean isExpInCommit = false;
    LogManager lm = LogManagerFactory.get();
    try
    {
      EpiSessionContext sess =
        pushEpiSessionContext(
          EpiSessionId.getPooledSessionId()
        );
      try {
        sess.beginTransaction();
        ProcInstManager procInstMgr =
          ProcInstManagerFactory.get();
        ProcInst procInst =
          procInstMgr.getProcInst(parentProcInstId);
        Step step =
          BusProcManagerFactory.get().getStepByObjid(stepId);
        mellano.bpm.ProcMgrUtil.MkStpInstResult retval =
          ProcMgrUtil.mkStpInst(procInst, step);
        try {
          // keep commit failures out of the log; they are rethrown
          lm.setExceptionLoggingSuppressed(true);
          sess.commitTransaction();
        }
        catch (Exception ex)
        {
          isExpInCommit = true;
          throw ex;
        }
        finally
        {
          lm.setExceptionLoggingSuppressed(false);
        }
        return retval;
      } catch (Exception ex) {
        // Also runs after a failed commit, since the commit's exception reaches this catch before
        // the context is popped.
        sess.rollbackTransaction();
        throw ex;
      } finally {
        popEpiSessionContext();
      }
    }
    catch (RuntimeException ex)
    {
      // Only RuntimeExceptions are wrapped here; checked exceptions pass through unchanged.
      if (isExpInCommit)
      {
        lm.setExceptionLoggingSuppressed(true);
      }
      throw new BpmOpFailedException("", ex);
    }
    finally
    {
      // Always clears suppression, so it never stays on after this call.
      lm.setExceptionLoggingSuppressed(false);
    }
  }

  public void doRunnable(java.lang.Runnable r)
      throws java.lang.Exception
  {
    boolean isExpInCommit = false;
    try
    {
      pushEpiSessionContext(EpiSessionId.getPooledSessionId());
      try 
      {
			  r.run();
      } 
      finally {
        popEpiSessionContext();
      }
    }
    catch (RuntimeException ex)
    {
      // Reached after the context is already popped, since the inner finally runs first.
      throw new BpmOpFailedException("", ex);
    }
  }
}
