package mellano.bpm.ejb;

import mellano.core.CoreSession;
import mellano.core.CoreSessionCloseListener;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.session.EpiSessionId;
import mellano.epi.util.ExceptionUtil;

import com.mellano.aif.consumer.EjbUtil;
import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.Session;
import com.dalvatec.clfyclient.ClarifyException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.ejb.NoSuchObjectLocalException;

/**
 * Clarify/EPI session-based wrapper for the ProcMgrSession EJB.
 */

public class CrmProcMgr
{
    /**
     * Set once the bean has been created; every later call on this instance goes through it.
     */
    private ProcMgr m_ProcMgr;
    private EpiSessionId m_EpiSessionId;
    private static final String s_EjbRefKeyInSession =
        CrmProcMgr.class.getName() + ":ejbRefKey";

    /**
     * Static, so disable() affects every later construction in the class loader, not just one
     * caller.
     */
    private static boolean s_IsDisabled;
    private static String s_DisabledErrorMessage;



// Accessors.



    public ProcMgr getProcMgr() { return m_ProcMgr; }
    public EpiSessionId getEpiSessionId() { return m_EpiSessionId; }



// Construction fails once disable() has been called.

    private CrmProcMgr() {
	if (s_IsDisabled)
	    throw new EpiIllegalStateException(s_DisabledErrorMessage);
    }



    /**
     * Create a new instance of CrmProcMgr that must be formally cleaned up by the caller.
     */

    public static CrmProcMgr create() {
	// A null session skips the session cache and registers no close listener, so the caller owns
	// the cleanup.
	return getCrmProcMgrIntern (null);
    }


    /**
     * Get a CrmProcMgr.  It is illegal to attempt to manually clean up a CrmProcMgr obtained via
     * this method, but the CrmProcMgr will be cleaned up automatically when the given session
     * is closed.
     *
     * @param session Clarify session
     */

    public static CrmProcMgr get (Session session) {
	assert (session != null) : "null session received";
	return getCrmProcMgrIntern (session);
    }


    /**
     * Release the CrmProcMgr.  This method must be called only if the CrmProcMgr was obtained
     * method other than get( Session ).
     */

    public void release() {
	try {
	    // Ends the proc mgr session created for m_EpiSessionId.
	    m_ProcMgr.removeProcMgrSession (m_EpiSessionId);
	}
	catch (Exception e) {
	    Log log = LogManagerFactory.get().find (CrmProcMgr.class);
	    // A bean that no longer exists only gives a warning, since there is nothing left to
	    // remove; other failures are logged as errors. Neither case is rethrown.
	    if (e instanceof NoSuchObjectLocalException) {
		if (log.canLogWarning())
		    log.warning (Msg.def.get (60, m_EpiSessionId.toString()), e);
	    }
	    else {
		if (log.canLogError())
		    log.error (Msg.def.get (6, m_EpiSessionId.toString()), e);
	    }
	}
    }


    public static ClarifyException wrapInClarifyException (Throwable t) {
	// String.valueOf keeps a null message as the text "null" rather than failing.
	ClarifyException retval = new ClarifyException (CrmProcMgr.class.getName(), String.valueOf (t.getMessage()));
	retval.initCause (t);
	return retval;
    }



// Determine if it is possible to create and cache a new CrmProcMgr in
// the given session, or if an existing CrmProcMgr can be returned.

    private static CrmProcMgr getCrmProcMgrIntern (Session session) {
	try {

	    // Try to find an existing crm proc mgr.  If we can't find one,
	    // we'll need to set the m_EpiSessionId when we cache it later.

	    if (session != null) {
		// The cache entry is a CrmProcMgrRef keyed by this class name, so one CrmProcMgr is shared
		// per session.
		CrmProcMgrRef ref = (CrmProcMgrRef) session.getData (s_EjbRefKeyInSession);
		if (ref != null) {
		    CrmProcMgr cachedEjb = ref.getCrmProcMgr();
		    // The ref may hold null after deserialization because its field is transient, so that
		    // case falls through and a new one is built.
		    if (cachedEjb != null)
			return cachedEjb;
		}
	    }


// If we've gotten here, we have to construct a crm proc mgr "from scratch", trying
// the preferred bean type first and the other type after that.


	    CrmProcMgr crmProcMgr = new CrmProcMgr();
	    				       
	    // Try to create the two types of ejbs.

	    final BeanInfo preferred = BeanInfo.s_PreferredBean;
	    // Two entries: the preferred type first, then the other type, so each type is tried at
	    // most once.
	    final BeanInfo[] beanInfos = new BeanInfo[] { preferred,
		(preferred == BeanInfo.s_LocalBean) ? BeanInfo.s_RemoteBean : BeanInfo.s_LocalBean };
	    final Exception[] beanProblems = new Exception[] {null, null};

	    for (int i = 0; i < beanInfos.length; i++) {

		final int idx = i;
		final BeanInfo info = beanInfos[i];
		// With exactly two entries, 1 - i always picks the other type for messages and for the
		// preference switch.
		final BeanInfo otherInfo = beanInfos[1 - i];

		PredefinedLoginRunnable r = new PredefinedLoginRunnable() {
			public void runIntern (Session tempSession) {
			    try {
				EjbUtil util = new EjbUtil (tempSession, info.m_ConfigResourceName);
				crmProcMgr.m_ProcMgr = (ProcMgr) util.createEjbObject (
				    info.m_BeanClass.getName(), null, info.m_HomeClass.getName());
			    }
			    catch (Exception e) {
				// Only the first failure is logged here; a failure on the second type is reported
				// below, once both have failed.
				if (idx == 0) {
				    Log log = LogManagerFactory.get().find (CrmProcMgr.class);
				    String msg = Msg.def.get (59,
					info.m_LocalOrRemote, otherInfo.m_LocalOrRemote);
				    if (log.canLogInfo())
					log.info (msg);
				    if (log.canLogDebug())
					log.debug (msg, e);
				}
				// Prefer the other bean type for later attempts.
				BeanInfo.s_PreferredBean = otherInfo;
				// Stored by position so the final error can log the first failure and use the
				// second as its cause.
				beanProblems[idx] = e;
			    }
			}
		    };

		// A null session makes run() open and later release its own predefined-login session.
		r.run (session);
		if (crmProcMgr.m_ProcMgr != null)
		    break;
	    }

	    if (crmProcMgr.m_ProcMgr == null) {
		Log log = LogManagerFactory.get().find (CrmProcMgr.class);

		// Determine if the exceptions look like they're the result of using the
		// old deployment descriptor.

		final String oldConfig =
		    "/crm/mellano/bpm/ejb/ProcMgrSessionLocal";
		// Checks both recorded failures, skipping a null entry left by a type that was never
		// tried.
		final boolean isUsingOldConfig = doesStringAppearInExceptions (oldConfig, beanProblems);

		// Log a standard error message with the first exception, then throw with the
		// *second* exception as the cause.

		if (log.canLogError())
		    log.error (Msg.def.get (20,
			beanInfos[0].m_LocalOrRemote, beanInfos[1].m_LocalOrRemote), beanProblems[0]);

		String msg = Msg.def.get (19,
		    beanInfos[0].m_HumanReadableResourceName, beanInfos[1].m_HumanReadableResourceName,
		    beanInfos[1].m_LocalOrRemote, beanInfos[0].m_LocalOrRemote);
		EpiIllegalStateException exp = new EpiIllegalStateException (msg, beanProblems[1]);

		// If the old deployment descriptor was found in the stack trace, wrap the
		// exception with a message about the configuration.

		if (isUsingOldConfig) {
		    String configMsg = Msg.def.get (55,
			oldConfig, BeanInfo.s_LocalBean.m_HumanReadableResourceName);
		    // The configuration message wraps the original exception rather than replacing it, so
		    // both causes stay in the chain.
		    exp = new EpiIllegalStateException (configMsg, exp);
		}

		throw exp;
	    }

// Create a non-expiring proc mgr session for the user and cache it in the given
// session; the registered close listener releases it when the session is closed.


	    String loginName = "default_user";
	    String crmSessionId = null;
	    if (session != null) {
		// With no session, the proc mgr session is created for "default_user" with a null CRM
		// session id.
		loginName = (String) session.getItem ("user.login_name");
		crmSessionId = session.getSessionId();
	    }
	    crmProcMgr.m_EpiSessionId = crmProcMgr.m_ProcMgr.createNonExpiringProcMgrSession (
		loginName, crmSessionId);

	    if (session != null) {
		// Caching and the close listener happen only for a session caller; create() callers must
		// call release() themselves.
		session.putData (s_EjbRefKeyInSession, new CrmProcMgrRef (crmProcMgr));
		session.registerSessionCloseListener (new CoreSessionCloseListener() {
			public void onSessionClose (CoreSession closedSession) {
			    crmProcMgr.release();
			}
		    });
	    }

	    return crmProcMgr;
	}
	catch (Exception e) {
	    String msg = Msg.def.get (25);
	    // Every failure above, including the disabled-state exception, reaches the caller wrapped
	    // in this exception.
	    throw new EpiIllegalStateException (msg, e);
	}
    }



// We run two different predefined login sections, depending on
// whether we're already inside a session or not.

    private static abstract class PredefinedLoginRunnable {
	/**
	 * Shared by all runs and created lazily by initClfyApp.
	 */
	private static Application clfyApp = null;

	public abstract void runIntern (Session tempSession);

	/**
	 * Synchronized so concurrent first calls build and initialize the Application only once.
	 */
	private static synchronized void initClfyApp() {
	    if (clfyApp == null) {
		clfyApp = new Application();
		clfyApp.initialize();
	    }
	}

// Run the given code with a clarify session.  Only release the session when
// we created the session ourselves.

	public void run (Session clfySession) {
	    boolean needToRelease = false;
	    try {
		if (clfySession == null) {
		    // Set before the login so the finally block also releases a session whose runIntern
		    // failed.
		    needToRelease = true;
		    initClfyApp();
		    clfySession = clfyApp.createSession();
		    clfySession.predefinedLogin();
		}
	    }
	    catch (Exception e) {
		String m = Msg.def.get (26);
		throw new EpiIllegalStateException (m, e);
	    }


	    try {
		runIntern (clfySession);
	    }
	    finally {
		try {
		    // A caller-supplied session is never logged out or released here.
		    if (needToRelease && clfySession != null) {
			clfySession.logout();
			clfySession.release();
		    }
		}
		catch (Throwable t) {
		    String m = Msg.def.get (5);
		    Log log = LogManagerFactory.get().find (CrmProcMgr.class);
		    log.error (m, t);
		}
	    }
	}
    }



// Contains the meta information required to configure and create a bean.

    private static class BeanInfo {
	public String m_ConfigResourceName;
	public String m_HumanReadableResourceName;
	public String m_LocalOrRemote;
	public Class m_BeanClass;
	public Class m_HomeClass;

	public static final BeanInfo s_LocalBean =
	    new BeanInfo ("MellanoProcessManagerLocalEjb",
		Msg.def.get (57),
		ProcMgrSessionLocal.class, ProcMgrSessionLocalHome.class);

	public static final BeanInfo s_RemoteBean =
	    new BeanInfo ("MellanoProcessManagerRemoteEjb",
		Msg.def.get (58),
		ProcMgrSession.class, ProcMgrSessionHome.class);


	/**
	 * Not synchronized; a failed creation switches it so later calls try the other type first.
	 */
	public static BeanInfo s_PreferredBean = BeanInfo.s_LocalBean;


	/**
	 * The first argument fills both the lookup name and the display name.
	 */
	private BeanInfo (String humanReadableConfigResourceName, String localOrRemote,
	    Class beanClass, Class homeClass)
	{
	    m_ConfigResourceName = humanReadableConfigResourceName;
	    m_HumanReadableResourceName = humanReadableConfigResourceName;
	    m_LocalOrRemote = localOrRemote;
	    m_BeanClass = beanClass;
	    m_HomeClass = homeClass;
	}
    }



// We have to wrap our ref in another object since CrmProcMgr does *not* implement Serializable.
// Serializing the ref releases the proc mgr; nothing is restored on deserialization.

    private static class CrmProcMgrRef
        implements Serializable
    {
	static final long serialVersionUID = 1L;
        /**
         * Transient, so a deserialized ref returns null from getCrmProcMgr.
         */
        private final transient CrmProcMgr ref;
	private CrmProcMgrRef (CrmProcMgr crmProcMgr) { ref = crmProcMgr; }
	private CrmProcMgr getCrmProcMgr() { return ref; }

	/**
	 * Serializing the session data releases the proc mgr, so the original instance must not be
	 * used after that.
	 */
	private void writeObject (ObjectOutputStream oos) { ref.release(); }
	private void readObject (ObjectInputStream ois) {}
    }



// Disable the creation of new CrmProcMgr objects.

    public static void disable (String errorMsg) {
	// There is no way to turn this back off; instances that already exist stay usable.
	s_IsDisabled = true;
	s_DisabledErrorMessage = errorMsg;
    }


// Determine if a particular substring appears in any exception.

    private static boolean doesStringAppearInExceptions (String target, Exception[] exceptions) {
	for (int i = 0; i < exceptions.length; i++) {
	    Exception e = exceptions[i];
	    if (e != null && ExceptionUtil.searchForString (target, e))
		return true;
	}
	return false;
    }
}
