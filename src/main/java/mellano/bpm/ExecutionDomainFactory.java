package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Holds the single ExecDomain registered by the execution domains service.
 */
public abstract class ExecutionDomainFactory {
	//* static access only - the constructor is hidden
	private ExecutionDomainFactory() {
	}

	/**
	 * Not synchronized or volatile; set and get should run on a thread-safe registration path.
	 */
	private static ExecDomain execDom;

	/**
	 * @return instance implementing ExecDomain - typically the <i>BPM
	 *         Execution Domains</i> service.
	 * @throws SingletonNotSetException
	 *             if no instance has been set.
	 */
	public static ExecDomain get()
	{
		// Fails rather than returning null before the service registers.
		if (execDom == null)
			throw new SingletonNotSetException(Msg.def.get(263,
					ExecutionDomainFactory.class.getName(),
					ExecutionDomainsCls.serviceNameCN));

		return execDom;
	}

	/**
	 * Sets the <b>ExecDomain</b> instance; called when the <i>BPM Execution
	 * Domains</i> service registers.
	 * 
	 * @throws SingletonAlreadySetException
	 *             if called twice.
	 */
	public static void set(ExecDomain execDom)
			throws SingletonAlreadySetException {
		// A second registration is refused; setNull must run before another set.
		if (ExecutionDomainFactory.execDom != null)
			throw new SingletonAlreadySetException(Msg.def.get(261,
					ExecDomain.class.getName()));

		ExecutionDomainFactory.execDom = execDom;
	}

	/**
	 * Clears the <b>ExecDomain</b> instance; called when the <i>BPM Execution
	 * Domains</i> service unregisters.
	 */
	public static void setNull() {
		execDom = null;
	}
}
