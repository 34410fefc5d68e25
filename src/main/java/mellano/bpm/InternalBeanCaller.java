package mellano.bpm;

import mellano.bpm.ejb.ProcMgrInternal;
import mellano.bpm.ejb.ProcMgrInternalLocalHome;
import mellano.epi.appserver.AppServerInfo;
import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.session.EpiSessionContext;

/**
 * Holds one container-managed ProcMgrInternal bean shared by all callers.
 */
public class InternalBeanCaller {
	private static ProcMgrInternal s_cmtBean;
	
	/**Only called in CMT envs: set up the calling infra.
	*/
	static void init() {
		//nothing to look up outside of an EJB context
		if (EpiSessionContext.getEJBContext() == null) {
			// Outside an EJB context nothing is looked up, so getBean keeps returning null.
			return;
		}
		String baseJndi = "/mellano/bpm/ejb/ProcMgrInternalLocal";
		try {
			//caller is in a J2EE environment, so use the AppServer obj to obtain the Home (ejb ref)
			//obtain reference to the AppServerInfo singleton 
			AppServerInfo appSrvInfo = AppServerInfoFactory.get();
			//fetch the Home interface (of the CMT bean)
			ProcMgrInternalLocalHome home = (ProcMgrInternalLocalHome) appSrvInfo.lookupLocalEjbHome(baseJndi);
			//create the bean
			s_cmtBean = home.create();      
		} catch (Exception e) {
			//wrap the exception in an EpiIllegalStateException
			String m = Msg.def.get(363, baseJndi);
			// Any lookup or create failure aborts init with message 363 naming the JNDI name; the
			// bean stays unset.
			throw new EpiIllegalStateException(m, e);
		}
	}
	
	/** Obtain a handle on the ProcMgr Bean
	*/
	public static ProcMgrInternal getBean() {
		// Null until init succeeds inside an EJB context.
		return s_cmtBean;
	}
	
}
