/* Stand-in for the application server's EJB container and JNDI: session-bean homes bound by JNDI name. */
package mellano.epi.appserver;

import mellano.epi.session.EpiSessionContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.security.Identity;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.TimerService;
import javax.naming.NameNotFoundException;
import javax.transaction.UserTransaction;

/**
 * The stand-in EJB container: stateless session beans deployed under JNDI names. The home bound
 * under a name (a proxy implementing the bean's home interface, local or remote) creates a new
 * bean instance on each create(): the bean is constructed and its ejbCreate() run; the returned
 * object (a proxy implementing the component interface, the return type of create()) passes each
 * business call to the bean's method of the same name and parameters, with the bean call's
 * EJBContext bound to the thread ({@link EpiSessionContext#getEJBContext()}); remove() runs
 * ejbRemove(), after which the object refuses calls. Calls on one bean object run one at a time.
 * A RuntimeException of the bean reaches a remote caller as RemoteException and a local caller as
 * EJBException; application exceptions pass unchanged. Transactions are bean-managed.
 */
public class EjbRegistry {

    private static final Map s_Bound = new HashMap();

    /** Deploys the stateless session bean class under the JNDI name with the given home interface. */
    public static Object bindSessionBean(String jndiName, Class homeInterface, Class beanClass) {
        Deployment dep = new Deployment(jndiName, homeInterface, beanClass);
        Object home = Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class[] {homeInterface},
            new HomeHandler(dep));
        dep.home = home;
        synchronized (s_Bound) {
            s_Bound.put(jndiName, home);
        }
        return home;
    }

    public static void unbind(String jndiName) {
        synchronized (s_Bound) {
            s_Bound.remove(jndiName);
        }
    }

    /**
     * The EJBContext the bean deployed under the JNDI name runs with; binding it to a thread
     * ({@link EpiSessionContext#setEJBContext}) lets start-up work run as that bean would.
     */
    public static EJBContext getBeanContext(String jndiName) throws NameNotFoundException {
        Object home = lookup(jndiName);
        return new BeanContext(((HomeHandler)Proxy.getInvocationHandler(home)).m_Dep);
    }

    /** The home bound under the JNDI name. */
    public static Object lookup(String jndiName) throws NameNotFoundException {
        Object home;
        synchronized (s_Bound) {
            home = s_Bound.get(jndiName);
        }
        if (home == null) {
            throw new NameNotFoundException(Msg.def.get(Msg.expNameNotBoundCN, jndiName));
        }
        return home;
    }

    // ------------------------------------------------------------------ implementation

    private static class Deployment {
        final String jndiName;
        final Class homeInterface;
        final Class beanClass;
        final boolean remote;
        Object home;

        Deployment(String jndiName, Class homeInterface, Class beanClass) {
            this.jndiName = jndiName;
            this.homeInterface = homeInterface;
            this.beanClass = beanClass;
            this.remote = EJBHome.class.isAssignableFrom(homeInterface);
        }
    }

    private static class HomeHandler implements InvocationHandler {
        private final Deployment m_Dep;

        HomeHandler(Deployment dep) {
            m_Dep = dep;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args, "home " + m_Dep.jndiName);
            }
            if (name.startsWith("create")) {
                return create(method, args);
            }
            if (name.equals("remove")) {
                throw new RemoveException(Msg.def.get(Msg.expStatelessRemoveByKeyCN, m_Dep.jndiName));
            }
            throw new UnsupportedOperationException(Msg.def.get(Msg.expUnsupportedCN, name, m_Dep.jndiName));
        }

        private Object create(Method createMethod, Object[] args) throws Throwable {
            Object bean;
            try {
                // Each create() builds a new bean instance and runs its ejbCreate. An EJB
                // container instead keeps stateless instances in a pool and need not create one
                // for each create() on the home.
                bean = m_Dep.beanClass.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            }
            catch (Exception e) {
                CreateException ce = new CreateException(Msg.def.get(Msg.expCreateFailedCN, m_Dep.beanClass.getName()));
                ce.initCause(e);
                throw ce;
            }
            Class component = createMethod.getReturnType();
            BeanObjectHandler handler = new BeanObjectHandler(m_Dep, bean);
            Object obj = Proxy.newProxyInstance(component.getClassLoader(), new Class[] {component}, handler);
            handler.self = obj;
            String ejbCreateName = "ejbC" + createMethod.getName().substring(1);
            Method ejbCreate;
            try {
                ejbCreate = m_Dep.beanClass.getMethod(ejbCreateName, createMethod.getParameterTypes());
            }
            catch (NoSuchMethodException e) {
                CreateException ce = new CreateException(Msg.def.get(Msg.expCreateFailedCN, m_Dep.beanClass.getName()));
                ce.initCause(e);
                throw ce;
            }
            // The bean's setSessionContext is never called here, whereas a container calls it
            // before ejbCreate. The bean sees its context only through the one bound to the thread
            // for each call.
            handler.call(ejbCreate, args, createMethod);
            return obj;
        }
    }

    private static class BeanObjectHandler implements InvocationHandler {
        private final Deployment m_Dep;
        private final Object m_Bean;
        private final BeanContext m_Context;
        private boolean m_Removed;
        Object self;

        BeanObjectHandler(Deployment dep, Object bean) {
            m_Dep = dep;
            m_Bean = bean;
            m_Context = new BeanContext(dep);
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args, m_Dep.beanClass.getName() + " bean");
            }
            String name = method.getName();
            int nArgs = (args == null) ? 0 : args.length;
            if (name.equals("getEJBHome") && nArgs == 0 && m_Dep.remote) {
                return m_Dep.home;
            }
            if (name.equals("getEJBLocalHome") && nArgs == 0 && !m_Dep.remote) {
                return m_Dep.home;
            }
            if (name.equals("isIdentical") && nArgs == 1) {
                // Identity here is that of the proxy, so two objects created by one home are not
                // identical. In an EJB container all stateless session objects of the same home
                // are identical.
                return Boolean.valueOf(args[0] == proxy);
            }
            if (name.equals("getPrimaryKey") && nArgs == 0) {
                throw systemException(new IllegalStateException(Msg.def.get(Msg.expNoPrimaryKeyCN, m_Dep.jndiName)));
            }
            if (name.equals("getHandle") && nArgs == 0) {
                // This fails for every bean object. In a container, a remote session object
                // returns a Handle.
                throw systemException(new UnsupportedOperationException(Msg.def.get(Msg.expUnsupportedCN, name, m_Dep.jndiName)));
            }
            if (name.equals("remove") && nArgs == 0) {
                synchronized (this) {
                    checkNotRemoved();
                    m_Removed = true;
                }
                if (m_Bean instanceof SessionBean) {
                    // ejbRemove runs at once on this object's own bean. A container need not call
                    // ejbRemove when a client removes a stateless session object; it calls it only
                    // when it drops an instance from its pool.
                    call(SessionBean.class.getMethod("ejbRemove", new Class[0]), null, method);
                }
                return null;
            }
            Method target;
            try {
                target = m_Dep.beanClass.getMethod(name, method.getParameterTypes());
            }
            catch (NoSuchMethodException e) {
                throw systemException(new UnsupportedOperationException(
                    Msg.def.get(Msg.expNoBeanMethodCN, name, m_Dep.beanClass.getName())));
            }
            synchronized (this) {
                checkNotRemoved();
            }
            return call(target, args, method);
        }

        /** Runs a bean method with the bean call's context bound, one call at a time. */
        Object call(Method target, Object[] args, Method viewMethod) throws Throwable {
            synchronized (m_Bean) {
                EJBContext prev = EpiSessionContext.setEJBContext(m_Context);
                try {
                    target.setAccessible(true);
                    return target.invoke(m_Bean, args);
                }
                catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException || cause instanceof Error) {
                        if (cause instanceof EJBException && !m_Dep.remote) {
                            throw cause;
                        }
                        throw systemException(cause);
                    }
                    if (isDeclared(viewMethod, cause)) {
                        throw cause;
                    }
                    throw systemException(cause);
                }
                finally {
                    EpiSessionContext.setEJBContext(prev);
                }
            }
        }

        private void checkNotRemoved() throws Exception {
            if (m_Removed) {
                String m = Msg.def.get(Msg.expBeanRemovedCN, m_Dep.beanClass.getName());
                if (m_Dep.remote) {
                    throw new NoSuchObjectException(m);
                }
                throw new NoSuchObjectLocalException(m);
            }
        }

        private Throwable systemException(Throwable cause) {
            String m = Msg.def.get(Msg.expBeanCallFailedCN, m_Dep.beanClass.getName(), String.valueOf(cause));
            if (m_Dep.remote) {
                return new RemoteException(m, cause);
            }
            if (cause instanceof Exception) {
                return new EJBException(m, (Exception)cause);
            }
            return cause;
        }
    }

    private static boolean isDeclared(Method m, Throwable t) {
        Class[] ex = m.getExceptionTypes();
        for (int i = 0; i < ex.length; i++) {
            if (ex[i].isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args, String label) {
        String name = method.getName();
        if (name.equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
        }
        if (name.equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(proxy));
        }
        return "{" + label + "@" + Integer.toHexString(System.identityHashCode(proxy)) + "}";
    }

    /** The EJBContext of the calls on one bean: bean-managed transactions, the default caller. */
    private static class BeanContext implements EJBContext {
        private final Deployment m_Dep;

        BeanContext(Deployment dep) {
            m_Dep = dep;
        }

        public EJBHome getEJBHome() {
            if (!m_Dep.remote) {
                throw new IllegalStateException(Msg.def.get(Msg.expNoRemoteHomeCN, m_Dep.jndiName));
            }
            return (EJBHome)m_Dep.home;
        }

        public EJBLocalHome getEJBLocalHome() {
            if (m_Dep.remote) {
                throw new IllegalStateException(Msg.def.get(Msg.expNoLocalHomeCN, m_Dep.jndiName));
            }
            return (EJBLocalHome)m_Dep.home;
        }

        public Properties getEnvironment() {
            return new Properties();
        }

        public Identity getCallerIdentity() {
            throw new UnsupportedOperationException(Msg.def.get(Msg.expUnsupportedCN, "getCallerIdentity", m_Dep.jndiName));
        }

        public Principal getCallerPrincipal() {
            // The caller is always the JVM's user.name, and both isCallerInRole methods below
            // answer false. A container gives the authenticated caller's principal and checks that
            // caller's security roles.
            final String user = System.getProperty("user.name");
            return new Principal() {
                public String getName() {
                    return user;
                }

                public String toString() {
                    return user;
                }
            };
        }

        public boolean isCallerInRole(Identity role) {
            return false;
        }

        public boolean isCallerInRole(String roleName) {
            return false;
        }

        public UserTransaction getUserTransaction() {
            return EpiSessionContext.getCurrentSession().getUserTransaction();
        }

        public void setRollbackOnly() {
            throw new IllegalStateException(Msg.def.get(Msg.expBeanManagedTxnCN, m_Dep.jndiName));
        }

        public boolean getRollbackOnly() {
            throw new IllegalStateException(Msg.def.get(Msg.expBeanManagedTxnCN, m_Dep.jndiName));
        }

        public TimerService getTimerService() {
            // This throws for every bean. In an EJB 2.1 container, a bean that implements
            // TimedObject gets a TimerService.
            throw new IllegalStateException(Msg.def.get(Msg.expUnsupportedCN, "getTimerService", m_Dep.jndiName));
        }

        public Object lookup(String name) {
            try {
                // Names are resolved among the JNDI names bound in this registry, not in the
                // bean's own environment naming context as a container does.
                return EjbRegistry.lookup(name);
            }
            catch (NameNotFoundException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }
}
