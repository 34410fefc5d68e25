/*
 * Builds the service's execution domains and service-wide settings from the settings map: default
 * assignee, JMS step policy, listener count, JMS flag and local prefix. It also serves domain
 * lookups by name and splits qualified queue names into a JmsManager and a bare queue name. Most
 * state is static, so each construction clears and refills the domain map and prefix set and
 * overwrites the settings. register publishes the instance through ExecutionDomainFactory, and
 * unregister clears it. Without an ExecutionDomains entry only the default domain exists.
 */
package mellano.bpm;

import mellano.epi.appserver.AppServerInfo;
import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.jms.JmsManager;
import mellano.epi.jms.JmsManagerFactory;
import mellano.epi.jms.JmsRunBean;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.management.ComplexObj;
import mellano.epi.management.ConfigurableCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.management.Unregisterable;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.params.StringHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExecutionDomainsCls extends ConfigurableCls implements
		ExecutionDomainsClsMBean, ExecDomain, Registerable, Unregisterable {
	private static final String jmsEnabledNameCN = "JmsEnabled";

	private static final String defaultAssigneeTypeNameCN = "DefaultAssigneeType";

	private static final String defaultAssigneeStrNameCN = "DefaultAssigneeString";

	private static final String jmsStepInstPolicyNameCN = "JmsStepInstPolicy";

	private static final String numListenersNameCN = "NumListeners";

	public static final String localPrefixNameCN = "LocalPrefix";

	public static final String executionDomainsNameCN = "ExecutionDomains";

	public static final String domainNamePropertyCN = "Name";

	public static final String priorityPropertyCN = "Priority";

	public static final String queueNamePropertyCN = "QueueName";

	public static final String ejbConnectionPropertyCN = "EjbConnection";

	public static final String serviceNameCN = "BPM Execution Domains";

	/**
	 * Maps domain name to ExecutionDomain; it is static, so it is shared with getDefaultExecDomain
	 * and every instance.
	 */
	private static Map domainMap = new HashMap();

	/**
	 * Holds the part of each domain name before its first dot.
	 */
	private static Set s_PrefixSet = new HashSet();

	private static boolean bJmsEnabled = false;

	private static AssigneeType defaultAssigneeType = AssigneeType.serverCN;

	private static String defaultAssigneeString = null;

	private static JmsStepInstPolicy jmsStepInstPolicy = null;

	private static int numListeners = 1;

	private static String localPrefix;

	/**
	 * Holds the local prefix followed by a dot, or null; it decides which domains are local and
	 * builds the LIKE filter.
	 */
	private static String localPrefixWithDot;

	/**
	 * Holds the first local domain in configuration order; this is instance state, unlike the
	 * static maps.
	 */
	private ExecutionDomain m_FirstLocalExecDomain;

	private ExecutionDomain m_FirstJmsEnabledExecDomain;

	private static final Log s_Log = LogManagerFactory.get().find(
			ExecutionDomainsCls.class);

	public ExecutionDomainsCls(HashMap initialSettings)
			throws ManagementException {
		super(initialSettings);

		String assignType = (String) initialSettings.get(defaultAssigneeTypeNameCN);
		// An absent setting keeps whatever value the static field already holds.
		if (assignType != null) {
			defaultAssigneeType = AssigneeType.valueOf(assignType);
		}

		//get the default assignee string
		String assignStr = (String) initialSettings.get(defaultAssigneeStrNameCN);
		if (assignStr != null) {
			defaultAssigneeString = assignStr;
		}

		//get the JmsStepInstPolicy class from the property
		String policyClass = (String) initialSettings.get(jmsStepInstPolicyNameCN);
		if (policyClass != null) {
			try {
				// The class is loaded by name and instantiated through its no-argument
				// constructor; any failure there stops construction with an
				// EpiIllegalStateException.
				jmsStepInstPolicy = (JmsStepInstPolicy) Class.forName(
						policyClass).newInstance();
			} catch (Exception e) {
				String msg = Msg.def.get(325, policyClass,
						jmsStepInstPolicyNameCN, serviceNameCN);

				throw new EpiIllegalStateException(msg, e);
			}
		}
		else {//default is the base JmsStepInstPolicy
			// With no setting, the base JmsStepInstPolicy is used.
			jmsStepInstPolicy = new JmsStepInstPolicy();
		}

		//get the whether JMS is enabled or not
		Boolean isJms = (Boolean) initialSettings.get(jmsEnabledNameCN);
		if (isJms != null)
			bJmsEnabled = isJms.booleanValue();

		//get the Number Of Listeners
		Integer nListeners = null;
		nListeners = (Integer) initialSettings.get(numListenersNameCN);
		// The Integer value must be present for the listener count to change; otherwise it keeps
		// the value already held.
		if (nListeners != null)
			numListeners = nListeners.intValue();

		//get the Local Prefix
		localPrefixWithDot = null;
		localPrefix = (String) initialSettings.get(localPrefixNameCN);
		if (localPrefix != null) {
			// A setting of " P " becomes "P" and "P."; a blank setting becomes null with no dotted
			// form, which makes every domain local.
			localPrefix = localPrefix.trim();
			if ("".equals(localPrefix)) {
				localPrefix = null;

			} else {
				localPrefixWithDot = localPrefix + ".";
			}
		}

		//get the configured execution domains
		domainMap.clear();
		// Both collections are cleared before reading, so a new construction drops domains from
		// earlier ones.
		s_PrefixSet.clear();
		Object data = initialSettings.get(executionDomainsNameCN);

		ExecutionDomain dom = null;

		if (data != null) {
			// The domains entry must be an array, and each element a ComplexObj.
			if (!data.getClass().isArray()) {
				String msg = Msg.def.get(177, executionDomainsNameCN,
						serviceNameCN);

				throw new EpiIllegalStateException(msg);
			}

			Object[] domArray = (Object[]) data;

			for (int i = 0; i < domArray.length; i++) {
				Object valArray[] = ((ComplexObj) domArray[i]).getObjAr();

				// Each entry needs exactly four values, in the order name, priority, queue name
				// and connection name.
				if (valArray.length != 4) {
					throw new EpiIllegalStateException(Msg.def.get(182,
							executionDomainsNameCN, ExecutionDomainsCls.serviceNameCN, "4",
							String.valueOf(valArray.length)));
				}

				String dName = (String) valArray[0];
				Integer priority = (Integer) valArray[1];
				String qName = (String) valArray[2];
				String ejbConn = (String) valArray[3];

				// Only the name is required; priority, queue and connection may be null and fall
				// back to the ExecutionDomain defaults.
				if (dName == null) {
					throw new EpiIllegalStateException(Msg.def.get(202,
							domainNamePropertyCN,
							executionDomainsNameCN, serviceNameCN));
				}

				boolean isLocal = true;
				if (localPrefixWithDot != null) {
					// With local prefix "P", "P.d1" is local while "Q.d1" and "P" are not; with no
					// prefix every domain is local.
					isLocal = dName.startsWith(localPrefixWithDot);
				}

				//add the execution Domain
				addDomain(new ExecutionDomain(dName, priority, qName, ejbConn,
						isLocal));
			}
		} else {
			//add the default execution Domain
			addDomain(new ExecutionDomain());
		}
	}

	/**
	 * A later entry with the same name replaces the earlier one in the map. Only the first local
	 * and first JMS-enabled domains are recorded.
	 */
	private void addDomain(ExecutionDomain dom) throws ManagementException {
		if (dom != null) {
			// A domain with a queue while JMS is disabled service-wide is still added, with a
			// warning.
			if (dom.isJmsEnabled() && !bJmsEnabled && s_Log.canLogWarning()) {
				String msg = Msg.def.get(334, dom.getName());
				s_Log.warning(msg);
			}

			//add to domain Map
			domainMap.put(dom.getName(), dom);

			// For example "P.a.b" adds prefix "P"; a name with no dot adds nothing.
			int dotIdx = dom.getName().indexOf('.');

			if (dotIdx != -1) {
				String prefix = dom.getName().substring(0, dotIdx);
				s_PrefixSet.add(prefix);
			}

			AppServerInfo appServer = AppServerInfoFactory.get();

			// Consumers are registered here only when the app server lacks EJB 1.2 support and JMS
			// is enabled.
			if (!appServer.supportsEjb12() && bJmsEnabled) {
				addJmsListener(dom);
			}

			if (m_FirstLocalExecDomain == null && dom.isLocal()) {
				m_FirstLocalExecDomain = dom;
			}

			if (m_FirstJmsEnabledExecDomain == null && dom.isJmsEnabled()) {
				m_FirstJmsEnabledExecDomain = dom;
			}
		}
	}

	/**
	 * Registers numListeners JmsRunBean consumers on the domain's decoded queue, through the
	 * manager its qualifier selects. Any failure, including a domain with no queue, becomes a
	 * ManagementException naming the service, the domain and the queue.
	 */
	private void addJmsListener(ExecutionDomain dom) throws ManagementException {
		try {
			StringHolder o_qName = new StringHolder();

			JmsManager jmsMgr = dom.decodeQueueName(o_qName);

			//* register JmsRunBean consumers on the domain's queue
			jmsMgr.addConfiguredConsumer(
					o_qName.value,
					JmsRunBean.class.getName(),
					JdkCompatibilityHelperFactory.get().makeInteger(numListeners),
					JdkCompatibilityHelperFactory.get().makeInteger(0));
		} catch (Exception e) {
			String m = Msg.def.get(439, getName(), dom.getName(), dom
					.getQueueName());

			throw new ManagementException(m, e);
		}
	}

	/**
	 * Looks up the name "default"; returns null when domains are configured and none carries that
	 * name.
	 */
	static ExecutionDomain getDefaultExecDomain() {
		return (ExecutionDomain) domainMap.get(ExecutionDomain.defaultNameCN);
	}

	/**
	 * A null name or an unknown name raises EpiIllegalArgumentException; the unknown-name message
	 * lists the known names.
	 */
	public ExecutionDomain getNamedExecutionDomain(String domName) {
		if (domName == null) {
			String m = Msg.def.get(541, "domName");

			throw new EpiIllegalArgumentException(m);
		}

		ExecutionDomain dom = (ExecutionDomain) domainMap.get(domName);

		if (dom == null) {
			String m = Msg.def.get(501, domName, getExecutionDomainNames());

			throw new EpiIllegalArgumentException(m);
		}

		return dom;
	}

	static boolean isJmsEnabled() {
		return bJmsEnabled;
	}

	static AssigneeType getDefaultAssigneeType() {
		return defaultAssigneeType;
	}

	static String getDefaultAssigneeString() {
		return defaultAssigneeString;
	}

	static JmsStepInstPolicy getJmsStepInstPolicy() {
		return jmsStepInstPolicy;
	}

	static int getNumListeners() {
		return numListeners;
	}

	public String getExecutionDomainNames() {
		// Uses the key set's bracketed list form, e.g. "[a, b]", in HashMap order.
		return domainMap.keySet().toString();
	}

	public String[] getPrefixes() {
		// Returns a copy in set iteration order, which is unspecified.
		return (String[]) s_PrefixSet
				.toArray(new String[s_PrefixSet.size()]);
	}

	public String[] getLocalPrefixes() {
		// Always returns one element, which is null when no local prefix is set.
		String[] temp = new String[1];
		temp[0] = localPrefix;
		return temp;
	}

	public String getLocalPrefixesClause(String rootProcInstTableAlias) {
		// The single placeholder is meant to be bound to the value from getLocalPrefixesFilter;
		// alias "r" gives "r.exec_domain like ?".
		return rootProcInstTableAlias + ".exec_domain like ?";
	}

	/**
	 * With prefix "P" gives "P.%". With no prefix "%", which matches every domain.
	 */
	public String[] getLocalPrefixesFilter() {
		String[] temp = new String[1];
		temp[0] = (localPrefix == null ? "" : localPrefixWithDot) + "%";
		return temp;
	}

	
	//* This is the Registerable Interface
	public void register() throws ManagementException {
		// A second registration while an instance is still set fails with a ManagementException;
		// unregister clears the slot so a new instance can register.
		try {
			ExecutionDomainFactory.set(this);
		} catch (SingletonAlreadySetException sase) {
			throw new ManagementException(Msg.def.get(255, this.toString()),
					sase);
		}
	}

	public void unregister() {
		ExecutionDomainFactory.setNull();
	}

	public ExecutionDomain getFirstLocalExecDomain() {
		return m_FirstLocalExecDomain;
	}

	public ExecutionDomain getFirstJmsEnabledExecDomain() {
		return m_FirstJmsEnabledExecDomain;
	}

	/**
	 * 
	 * @param encodedQName
	 *            encoded queue name
	 * @param o_decodedQName
	 *            in -> NULL[ignored]; out -> decoded queue name (the queue
	 *            qualifier is stripped - if any)
	 * @return the JMS Manager that should be used for manipulating the
	 *         <i>encodedQueueName</i> queue. For non-qualified queue names
	 *         this method returns the default <b>JmsManager</b> and
	 *         <i>decodedQueueName</i> is <i>encodedQueueName</i>. Otherwise if
	 *         the qualifier is associated with an existing <b>JmsManager</b> -
	 *         the latter is returned and <i>decodedQueueName</i> is simply
	 *         <i>encodedQueueName</i> minus the qualifier part.<br>
	 *         If the qualifier does not match any existing <b>JmsManager</b>
	 *         the default <b>JmsManager</b> is returned and
	 *         <i>decodedQueueName</i> is the whole <i>encodedQueueName</i>.
	 */
	public static JmsManager decodeQueueName(String encodedQName,
			StringHolder o_decodedQName) {
		// A null name is rejected before any splitting.
		if (encodedQName == null) {
			String m = Msg.def.get(552, "encodedQName");

			throw new EpiIllegalArgumentException(m);
		}

		String jmsMgrName = decodeQueueNameStr(encodedQName, o_decodedQName);

		JmsManager retval = null;

		// The qualifier is honored only when a manager of that name exists. For "mgrA/Q1" with
		// mgrA present, mgrA and "Q1" are returned. Without mgrA, the default manager is returned
		// and the decoded name is reset to "mgrA/Q1". For "Q1", the default manager and "Q1" are
		// returned.
		if (jmsMgrName != null && JmsManagerFactory.exists(jmsMgrName)) {
			retval = JmsManagerFactory.get(jmsMgrName);
		}

		if (retval == null) {
			o_decodedQName.value = encodedQName;
			retval = JmsManagerFactory.get();
		}

		return retval;
	}

	/**
	 * 
	 * @param encodedQName
	 *            encoded queue name
	 * @param o_decodedQName
	 *            in -> NULL[ignored]; out -> decoded queue name (the queue
	 *            qualifier is stripped - if any)
	 * @return the qualifier (the part before the first '/') naming the JMS
	 *         Manager, or null if the queue name is not qualified.
	 */
	public static String decodeQueueNameStr(String encodedQName,
			StringHolder o_decodedQName) {
		if (encodedQName == null) {
			String m = Msg.def.get(552, "encodedQName");

			throw new EpiIllegalArgumentException(m);
		}

		String retval = null;

		// Splits at the first slash only, so "a/b/c" gives qualifier "a" and queue name "b/c".
		int slashIdx = encodedQName.indexOf('/');

		if (slashIdx >= 0) {
			retval = encodedQName.substring(0, slashIdx);
			o_decodedQName.value = encodedQName.substring(slashIdx + 1);
		}

		else {
			// With no slash the whole name is the queue name and null is returned.
			o_decodedQName.value = encodedQName;
		}

		return retval;
	}

}
