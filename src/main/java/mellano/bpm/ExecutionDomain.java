/*
 * Represents one named execution domain, with a priority, an optional JMS queue and an optional
 * EJB client connection, and runs work in it in one of two ways. Messages go to the domain's queue
 * through a JmsManager picked from the queue name's qualifier. Bean calls create a ProcMgr session
 * bean over the connection, hand it to a CallBeanHelper, run that helper under the connection,
 * then remove the bean. The connection is resolved by name on first use and cached. The inner
 * CachedHome looks up the bean home lazily and looks it up again once if creating a bean fails.
 */
package mellano.bpm;

import mellano.bpm.ejb.ProcMgr;
import mellano.bpm.ejb.ProcMgrSession;
import mellano.bpm.ejb.ProcMgrSessionHome;
import mellano.bpm.ejb.ProcMgrSessionLocal;
import mellano.bpm.ejb.ProcMgrSessionLocalHome;
import mellano.epi.appserver.ClientConnection;
import mellano.epi.appserver.ClientConnectionException;
import mellano.epi.appserver.ClientConnectionManager;
import mellano.epi.appserver.ClientConnectionManagerFactory;
import mellano.epi.appserver.PrivilegedActionHelper;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.jms.JmsEpiException;
import mellano.epi.jms.JmsManager;
import mellano.epi.jms.MsgRunnable;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.util.params.StringHolder;

import javax.jms.Destination;

public class ExecutionDomain {
	private static final Log s_Log = LogManagerFactory.get().find(ExecutionDomain.class);

	/**
	 * Builds the default domain: name "default", priority 4, no queue (so not JMS enabled), no EJB
	 * connection, and local.
	 */
	ExecutionDomain() {
		isLocal = true;
	}

	public ExecutionDomain(String dName, Integer dPriority, String qName,
			String ejbConnName, boolean isLocal) {
		this.name = dName;

		// A null priority keeps the default of 4.
		if (dPriority != null)
			this.priority = dPriority;

		// A null or empty queue name leaves the domain without a queue, so isJmsEnabled is false
		// and send or sendNow fail.
		if (qName != null && qName.length() > 0)
			this.queueName = qName;

		// An empty connection name counts as none, so getClientConnection returns null instead of
		// asking the manager for it.
		if ("".equals(ejbConnName))
			ejbConnName = null;

		m_EjbConnectionName = ejbConnName;

		this.isLocal = isLocal;
	}

	public ExecutionDomain(ClientConnection ejbConn, String dName, Integer dPriority, String qName, boolean isLocal) {
		// Stores the given connection after delegating, so getClientConnection returns it without
		// a manager lookup.
		this(dName, dPriority, qName, ejbConn.getConnectionName(), isLocal);
		m_EjbConnection = ejbConn;
	}

	/**
	 * Resolution order: the cached connection first, then null when no name is configured,
	 * otherwise a lookup by name whose result is cached. A lookup failure becomes an
	 * EpiIllegalStateException naming the domain and the connection.
	 */
	ClientConnection getClientConnection() {
		if (m_EjbConnection != null) {
			return m_EjbConnection;
		}

		if (m_EjbConnectionName == null) {
			return null;
		}

		ClientConnectionManager ccMgr = ClientConnectionManagerFactory.get();

		try {
			m_EjbConnection = ccMgr.get(m_EjbConnectionName);

		} catch (Exception e) {
			String m = Msg.def.get(498, this.toString(), m_EjbConnectionName);

			throw new EpiIllegalStateException(m, e);
		}

		return m_EjbConnection;
	}

	static final String defaultNameCN = "default";
	static final int defaultPriorityCN = 4;
	static final String defaultQueueNameCN = "USER_CONFIGURE";

	public static int getDefaultPriority() {
		return defaultPriorityCN;
	}

	public static String getDefaultName() {
		return defaultNameCN;
	};

	private String name = defaultNameCN;

	private int priority = defaultPriorityCN;

	private String queueName = null;

	private boolean isLocal = false;

	private String m_EjbConnectionName;

	/**
	 * Volatile so that a connection cached by one thread is seen by others.
	 */
	private volatile ClientConnection m_EjbConnection = null;

	/**
	 * Each domain keeps its own home cache, tied to its own connection.
	 */
	private CachedHome m_BeanHome = new CachedHome();

	@Override
	public String toString() {
		return getName();
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Depends only on a queue being configured; the service-wide JmsEnabled setting is not
	 * consulted here.
	 */
	public boolean isJmsEnabled() {
		return (queueName != null);
	}

	public String getQueueName() {
		return queueName;
	}

	/**
	 * 
	 * @param o_decodedQueueName
	 *            in -> NULL[ignored]; out -> decoded queue name (without any
	 *            qualifier - if any)
	 * @return the JMS Manager that should be used for manipulating the queue
	 *         associated to this ExecutionDomain. For non-qualified queue names
	 *         this method returns the default <b>JmsManager</b> and the queue
	 *         name is unchanged. Otherwise if the qualifier is associated with
	 *         an existing <b>JmsManager</b> - the latter is returned; if not,
	 *         the default <b>JmsManager</b> is returned with the full queue
	 *         name. <br>
	 *         If no queue is configured for this ExecutionDomain - <b>null</b>
	 *         is returned.
	 */
	public JmsManager decodeQueueName(StringHolder o_decodedQueueName) {
		// A domain without a queue yields null rather than an exception; callers that need a
		// manager go through safeDecodeQueueName.
		if (queueName == null)
			return null;

		return mellano.bpm.ExecutionDomainsCls.decodeQueueName(queueName, o_decodedQueueName);
	}

	/**
	 * Turns the null for a queue-less domain into an EpiIllegalStateException naming the domain,
	 * so sending fails before any JMS work.
	 */
	private JmsManager safeDecodeQueueName(StringHolder o_decodedQueueName) {
		JmsManager retval = decodeQueueName(o_decodedQueueName);

		if (retval == null) {
			String msg = Msg.def.get(413, getName());
			throw new EpiIllegalStateException(msg);
		}

		return retval;
	}

	public String getEjbConnection() {
		return m_EjbConnectionName;
	}

	public boolean isLocal() {
		return isLocal;
	}

	/**
	 * With queue "mgrA/Q1" and a registered manager "mgrA", the message goes to destination "Q1"
	 * on that manager; otherwise it goes to "mgrA/Q1" on the default manager. The domain's
	 * priority travels with the message, and a JmsEpiException is rethrown unchecked.
	 */
	public void send(final MsgRunnable msg) {
		StringHolder o_queueName = new StringHolder();
		JmsManager jmsManager = safeDecodeQueueName(o_queueName);

		try {
			Destination dest = jmsManager.getDestination(o_queueName.value);
			jmsManager.sendToJmsRunBean(dest, priority, msg);
		} catch (JmsEpiException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Same path as send; the only difference is the call to sendToJmsRunBeanNow.
	 */
	public void sendNow(final MsgRunnable msg) {
		StringHolder o_queueName = new StringHolder();
		JmsManager jmsManager = safeDecodeQueueName(o_queueName);

		try {
			Destination dest = jmsManager.getDestination(o_queueName.value);
			jmsManager.sendToJmsRunBeanNow(dest, priority, msg);
		} catch (JmsEpiException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Needs a connection; without one it fails before any bean is created. Any exception from
	 * creating the bean, running the helper or removing the bean is wrapped in an
	 * EpiIllegalStateException naming the domain and the connection.
	 */
	public Object callBean(final CallBeanHelper beanCall) {
		ClientConnection ejbConn = getClientConnection();

		if (ejbConn == null) {
			String m = Msg.def.get(500, this.toString());
			throw new EpiIllegalStateException(m);
		}

		try {
			final ProcMgr ejb = m_BeanHome.createBean();
			// Must come before the helper runs, since the helper reads the bean through
			// getProcMgrSessBean.
			beanCall.setProcMgrSessBean(ejb);

			Object retval = ejbConn.doAs(beanCall);

			// Removal runs only after the helper has returned, and its result is already held in
			// retval.
			ejbConn.doAs(new PrivilegedActionHelper() {
				public Object runIntern() throws Exception {
					// The remote interface is checked first, then the local one; a ProcMgr of
					// neither type is not removed.
					if (ejb instanceof ProcMgrSession) {
						((ProcMgrSession) ejb).remove();
					} else {
						if (ejb instanceof ProcMgrSessionLocal) {
							((ProcMgrSessionLocal) ejb).remove();
						}
					}

					return null;
				}
			});

			return retval;

		} catch (Exception e) {
			String m = Msg.def.get(592, this.toString(), ejbConn.toString());
			throw new EpiIllegalStateException(m, e);
		}
	}

	/**
	 * Holds the home found by the connection's lookup, which may be a remote ProcMgrSessionHome or
	 * a local ProcMgrSessionLocalHome.
	 */
	private class CachedHome {
		private volatile Object m_LocalOrRemoteHome;

		public CachedHome() {
		}

		public ProcMgr createBean() throws ClientConnectionException {

			// First use triggers the lookup.
			if (m_LocalOrRemoteHome == null) {
				refreshInternalHome();
			}

			try {
				return createBeanIntern();

			} catch (Exception e) {
				// Any failure on the first attempt, such as a stale home, is logged, the home is
				// looked up again, and creation is retried once; a second failure propagates to
				// callBean.
				if (s_Log.canLogWarning()) {
					String m = Msg.def.get(756, ExecutionDomain.this.toString());
					s_Log.warning(m, e);
				}

				refreshInternalHome();
				return createBeanIntern();
			}
		}

		/**
		 * Picks the create call by the home's type and runs it under the connection. A home of
		 * another type, or none, raises an error listing both expected class names and the actual
		 * class name or "null".
		 */
		private ProcMgr createBeanIntern() throws ClientConnectionException {
			final ClientConnection ejbConn = getClientConnection();

			if (m_LocalOrRemoteHome instanceof ProcMgrSessionHome) {
				final ProcMgrSessionHome home = (ProcMgrSessionHome) m_LocalOrRemoteHome;

				return (ProcMgr) ejbConn.doAs(new PrivilegedActionHelper() {
					public Object runIntern() throws Exception {
						return home.create();
					}
				});

			} else if (m_LocalOrRemoteHome instanceof ProcMgrSessionLocalHome) {

				final ProcMgrSessionLocalHome home = (ProcMgrSessionLocalHome) m_LocalOrRemoteHome;

				return (ProcMgr) ejbConn.doAs(new PrivilegedActionHelper() {
					public Object runIntern() throws Exception {
						return home.create();
					}
				});

			} else {
				String m = Msg.def.get(384, ejbConn.getConnectionName(),
						ProcMgrSessionHome.class.getName(),
						ProcMgrSessionLocalHome.class.getName(),
						(m_LocalOrRemoteHome == null) ? String.valueOf(null)
								: m_LocalOrRemoteHome.getClass().getName());

				throw new EpiIllegalStateException(m);
			}
		}

		private void refreshInternalHome() throws ClientConnectionException {
			// Only reached through callBean, which has already rejected a missing connection.
			final ClientConnection ejbConn = getClientConnection();

			// The lookup runs under the connection and replaces any home cached before.
			m_LocalOrRemoteHome = ejbConn
					.doAs(new PrivilegedActionHelper() {
						public Object runIntern() throws Exception {
							return ejbConn.lookup();
						}
					});
		}
	}

	/**
	 * Subclasses implement runIntern and get the bean through getProcMgrSessBean; the setter is
	 * private, so only callBean supplies the bean.
	 */
	public static abstract class CallBeanHelper extends PrivilegedActionHelper {
		private ProcMgr procMgrSessBean;

		public ProcMgr getProcMgrSessBean() {
			return procMgrSessBean;
		}

		private void setProcMgrSessBean(ProcMgr ejb) {
			procMgrSessBean = ejb;
		}
	}
}
