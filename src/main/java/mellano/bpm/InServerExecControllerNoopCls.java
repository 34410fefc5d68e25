package mellano.bpm;

import mellano.bpm.event.AvailableReason;
import mellano.bpm.event.StepInstsAvailableEvent;
import mellano.epi.management.ManagementException;

import java.util.HashMap;
import java.util.List;

/**
 * Controller that executes nothing: scans, processing, retries and recovery are empty, and
 * counters report zero.
 */
public class InServerExecControllerNoopCls extends InServerExecControllerCls
{
    /**
     * Starts as shut down; only start and shutdown toggle it.
     */
    private boolean isShutDown = true;

    /*
    *
    * Constructor
    */
	 public InServerExecControllerNoopCls(HashMap initialSettings) //SUPPRESS CHECK TIDC6102
		 throws ManagementException
	{
		super(initialSettings);
	}
	
	/* *****************************************************************
	 * The scan phase is empty.
	 * ***************************************************************** */
	 public void doScan_() throws Exception
	 {
	 
	 }

    /** Retry a StepInst that's in error mode; does nothing here.
    */
	 public void retryStepInst(StepInst stepInst)
	 {
	 }
    /** Do Recovery Resume for a particular root Procedure; does nothing here.
    */
	 public void doResumeRecovery(String rootProcId) //SUPPRESS CHECK TIDC6102
        throws BpmOpFailedException
	{
	 
	}
	 
    /**
    * Start 
    */
    protected void start()
    {
    	isShutDown = false;
    }

    /**
    * Shutdown 
    */
    protected void shutdown()
    	// SUPPRESS CHECK UNPC2211 declaration should not throw any checked exceptions 
    {
    	isShutDown = true;
    }
    
    public long getNumExecuted()
    {
    	return 0;
    }
    /**
     * Method getThreadPool.
     * @return String
     */
    public String getThreadPool()
    {
        // Empty string rather than null, so JMX callers always get a value.
        return "";
    }

    public void processAvailableStepInsts(List availStepInsts, AvailableReason reason)
    {
    	return;
    }
    public void processAvailableJmsStepInsts(
        List availJmsStepInsts, StepInstsAvailableEvent siae)
    {
    }
}
