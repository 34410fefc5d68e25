package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ServletExecutorCls;

/**
 * The class is used as a base for remote command
 */
abstract class RemoteCommand extends ServletExecutorCls
{
	static final long serialVersionUID = 1L;
	
	/**
	 * remote execution requires it to send over an execDomain
	 */
	private String m_ExecDomain;

	/** 
	 * Description	:	Constructor of RemoteCommand
	 * Arguments	:	execDomain - execution domain
	 */
	RemoteCommand(final String execDomain)
	{
		// A null execution domain is refused by the assertion, but only when assertions are
		// enabled.
		this (execDomain, false);
	}

	/** 
	 * Description	:	Constructor of RemoteCommand
	 * Arguments	:	execDomain - execution domain
	 */
	RemoteCommand(String execDomain, final boolean isNullExecDomainOk)
	{
		// The check is an assert, so with assertions off a null domain passes through.
		if ( !isNullExecDomainOk )
			assert execDomain != null : "'execDomain' cannot be null";

		// An empty domain is stored as null, so getExecDomain never returns an empty string.
		if("".equals(execDomain))
			execDomain = null;
		m_ExecDomain = execDomain;
	}

	/** 
	 * Description	:	Gets execution domain
	 * Arguments	:	none
	 * Return Value	: 	String execution domain
	 */
	public String getExecDomain()
	{
		return m_ExecDomain;
	}

} // end of class RemoteCommand
