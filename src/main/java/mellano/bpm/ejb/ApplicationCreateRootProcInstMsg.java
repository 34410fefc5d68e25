package mellano.bpm.ejb;

import mellano.epi.jms.NoExceptionToMdbRunMsg;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;

/**
 * Message that creates a root process instance when it runs. The name says exceptions are not
 * passed back to the message-driven bean.
 */
class ApplicationCreateRootProcInstMsg     extends NoExceptionToMdbRunMsg
{
    static final long serialVersionUID = 1L;
    private static final Log s_Log = LogManagerCls.findLog(
                              ApplicationCreateRootProcInstMsg.class );


    /**
     * Constructor
     *
     * @param busProcName the name of the business process.
     * @param busProcVersion the version of the business process.
     * @param input create context with fully filled parameters.
     */
    public ApplicationCreateRootProcInstMsg(
            String busProcName, String busProcVersion, RootCreateInput input
           )
    {
        m_BusProcName           = busProcName;
        m_BusProcVersion        = busProcVersion;
        m_RootCreateInput       = input;
    }


    protected void runWild() throws Exception
    {
		// The input object itself is changed before creation, so toString after run shows the
		// same-thread mode.
		if( m_RootCreateInput.getExecMode( ) == ExecMode.foregroundCN )
		{
			// Foreground mode is switched to running in the same thread.
			m_RootCreateInput.setExecMode( ExecMode.sameThreadCN );
		}

		ProcMgrImpl.createRootProcInst(
        	m_BusProcName,	   m_BusProcVersion,
        	m_RootCreateInput
        );

    } // End of 'runWild()"




    public String toString()
    {
        return  "{ApplicationCreateRootProcInstMsg " +
            " BusProcName=" + m_BusProcName +
            " BusProcVersion=" + m_BusProcVersion +
            " RootCreateInput=" + m_RootCreateInput +
            "}";
    } // End of 'toString()' method


    private RootCreateInput   m_RootCreateInput;
    private String            m_BusProcName;
    private String            m_BusProcVersion;


}	// End of 'ApplicationCreateRootProcInstMsg' Class
