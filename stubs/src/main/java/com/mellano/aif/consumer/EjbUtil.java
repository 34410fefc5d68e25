/* Stand-in for the integration framework (com.mellano.aif.consumer): makes session beans named by a configuration resource. */
package com.mellano.aif.consumer;

import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.util.Sys;

import com.dalvatec.cbo.Session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBLocalHome;
import javax.naming.InitialContext;

/**
 * Makes a session bean through its home. The home's JNDI name is the value of the configuration
 * resource (a platform property of that name) or, when it is not set, the bean interface's name
 * with '/' for '.', e.g. <code>/mellano/bpm/ejb/ProcMgrSessionLocal</code>. A local home is
 * looked up in the application server, a remote one through JNDI.
 */
public class EjbUtil {

    private final Session m_Session;
    private final String m_ConfigResourceName;

    public EjbUtil(Session session, String configResourceName) {
        m_Session = session;
        m_ConfigResourceName = configResourceName;
    }

    /** A bean of <code>beanInterfaceName</code>, made by <code>create()</code> on its home. */
    public Object createEjbObject(String beanInterfaceName, String jndiName, String homeClassName) throws Exception {
        String name = jndiName;
        if (name == null && m_ConfigResourceName != null) {
            name = Sys.getProperty(m_ConfigResourceName);
        }
        if (name == null) {
            name = "/" + beanInterfaceName.replace('.', '/');
        }
        Class homeClass = Class.forName(homeClassName, true, EjbUtil.class.getClassLoader());
        Object home;
        if (EJBLocalHome.class.isAssignableFrom(homeClass)) {
            home = AppServerInfoFactory.get().lookupLocalEjbHome(name);
        }
        else {
            home = new InitialContext().lookup(name);
        }
        if (home == null || !homeClass.isInstance(home)) {
            throw new IllegalStateException("AIF_EJB_HOME_NOT_FOUND: " + name + ", " + homeClassName);
        }
        Method create = homeClass.getMethod("create", new Class[0]);
        try {
            return create.invoke(home, new Object[0]);
        }
        catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw t instanceof Exception ? (Exception) t : e;
        }
    }
}
