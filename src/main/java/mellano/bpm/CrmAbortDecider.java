package mellano.bpm;

import mellano.bpm.ejb.CrmProcMgr;
import mellano.epi.error.SingletonNotSetException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.management.StartupAbortDecider;

import com.mellano.config.CNode;
import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.SystemConfig;

/*
 * This class allows the BPM Process Manager to decide whether or not it should disable itself
 * at launch time, based on the system configuration values.
 */

public class CrmAbortDecider implements StartupAbortDecider {

    private static final Log s_Log = LogManagerFactory.get().find (CrmAbortDecider.class);

    private static final String ENABLE_FOREGROUND_PROCESSES_KEY = "/clarifyEnv/MellanoProcMgr/EnableForegroundProcesses";

    /**
     * @see mellano.epi.management.StartupAbortDecider#shouldAbort()
     */
    @Override
    public boolean shouldAbort() throws Exception {
        // Need to create a Clarify Apllication so that we can read the system configuration DB.
        Application app = new Application();
        // The Application is always released in the finally block, whether the check succeeds or
        // throws.
        try {
            app.initialize();

            SystemConfig clfyConfig = SystemConfig.getInstance (app);

            CNode cNode = clfyConfig.readSysConfigNode(ENABLE_FOREGROUND_PROCESSES_KEY);

            // Abort by default; a configured value enables or disables the processes.
            boolean doAbort = true;
            // A missing node keeps doAbort true, so the Process Manager is disabled unless the key
            // is present and true.
            if (cNode != null)
                doAbort = !cNode.getBoolean();


            if (doAbort)
            {
                // Display message.
                String m = Msg.def.get(742, ENABLE_FOREGROUND_PROCESSES_KEY);
                s_Log.info(m);

                // Disable the Process Manager.
                m = Msg.def.get(132, ENABLE_FOREGROUND_PROCESSES_KEY);
                // The explanation is set before disabling, so later failures to find the disabled
                // singleton can report why.
                SingletonNotSetException.setAdditionalExplanation(m);
                CrmProcMgr.disable(m);
            }
            
            return doAbort;
        }
        finally {
            // Errors from release are swallowed so they cannot hide the result or an exception
            // from the try block.
            try { app.release(); }
            catch(Throwable e) { /* ignore errors during release */ }
        }
    }

}
