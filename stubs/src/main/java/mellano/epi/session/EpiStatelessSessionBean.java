/* Stand-in for the platform library (mellano.epi.session): base of the stateless session beans that work in EPI sessions. */
package mellano.epi.session;

import java.security.Principal;
import java.util.LinkedList;

import javax.ejb.EJBContext;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import mellano.epi.datamanager.Transaction;

/**
 * Base of a stateless session bean whose business methods run in an EPI session. A method binds
 * the caller's session to its thread with {@link #pushEpiSessionContext(EpiSessionId)} (or a fresh
 * one with {@link #pushEpiSessionContext()}) and unbinds it with {@link #popEpiSessionContext()},
 * which binds again the session the thread had before. A transaction the call began and left
 * active is rolled back at the pop, as a container does.
 * <p>
 * With {@link #enableSetIffUnset(boolean) enableSetIffUnset(true)} a push on a thread that already
 * has a session keeps that session (the bean is called from engine code already at work in a
 * session), and the matching pop leaves it in place.
 */
public abstract class EpiStatelessSessionBean implements SessionBean {

    static final long serialVersionUID = 1L;

    /** What each push replaced on this thread (the session, and whether a transaction was active), so that pops undo pushes in order. */
    private static final ThreadLocal s_Pushed = new ThreadLocal();

    /** Marks a push that kept the thread's session. */
    private static final Object s_KeptCN = new Object();

    private transient SessionContext m_SessionContext;
    private boolean m_SetIffUnset;

    public void setSessionContext(SessionContext ctx) {
        m_SessionContext = ctx;
    }

    protected SessionContext getSessionContext() {
        return m_SessionContext;
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /** True: a push on a thread that has a session keeps it. */
    protected void enableSetIffUnset(boolean setIffUnset) {
        m_SetIffUnset = setIffUnset;
    }

    /** Opens a client session for the caller (the principal of the bean call, else the default). */
    public EpiSessionId createSession() throws EpiSessionException {
        return createSession(callerName());
    }

    /** Opens a client session for <code>principalName</code>. */
    protected EpiSessionId createSession(String principalName) {
        return EpiSessionContext.createClientSession(principalName);
    }

    /** Ends the client session. */
    protected void remove(EpiSessionId id) throws InvalidSessionIdException {
        EpiSessionContext.removeClientSession(id);
    }

    /** Binds the session with this id (a fresh one for the pooled id) to the thread. */
    protected EpiSessionContext pushEpiSessionContext(EpiSessionId id)
        throws InvalidSessionIdException, EpiSessionNotActiveException {
        if (m_SetIffUnset && EpiSessionContext.isSessionSet()) {
            return keep();
        }
        return push(EpiSessionContext.findActiveSession(id));
    }

    /** Binds a fresh session of the caller to the thread. */
    protected EpiSessionContext pushEpiSessionContext()
        throws InvalidSessionIdException, EpiSessionNotActiveException {
        if (m_SetIffUnset && EpiSessionContext.isSessionSet()) {
            return keep();
        }
        return push(new EpiSessionContext(callerName()));
    }

    /** Undoes the last push on this thread. */
    protected void popEpiSessionContext() throws InvalidSessionIdException {
        LinkedList pushed = (LinkedList)s_Pushed.get();
        if (pushed == null || pushed.isEmpty()) {
            throw new InvalidSessionIdException(Msg.def.get(Msg.expPopWithoutPushCN));
        }
        Object prev = pushed.removeLast();
        if (pushed.isEmpty()) {
            s_Pushed.remove();
        }
        if (prev == s_KeptCN) {
            return;
        }
        Object[] entry = (Object[])prev;
        if (Transaction.current().isActive() && !((Boolean)entry[1]).booleanValue()) {
            Transaction.current().rollback();
        }
        EpiSessionContext ctx = EpiSessionContext.getCurrentSession();
        ctx.unsetCurrentSession();
        if (entry[0] != null) {
            ((EpiSessionContext)entry[0]).setCurrentSession();
        }
    }

    /** Same as {@link #pushEpiSessionContext(EpiSessionId)}. */
    protected void setEpiSessionContext(EpiSessionId id)
        throws InvalidSessionIdException, EpiSessionNotActiveException {
        pushEpiSessionContext(id);
    }

    /** The session bound to the thread. */
    protected EpiSessionContext getEpiSessionContext() {
        return EpiSessionContext.getCurrentSession();
    }

    /** Same as {@link #popEpiSessionContext()}. */
    protected void unsetEpiSessionContext() throws InvalidSessionIdException {
        popEpiSessionContext();
    }

    private EpiSessionContext push(EpiSessionContext ctx) {
        EpiSessionContext prev = EpiSessionContext.isSessionSet() ? EpiSessionContext.getCurrentSession() : null;
        ctx.setCurrentSession();
        pushed().addLast(new Object[] {prev, Boolean.valueOf(Transaction.current().isActive())});
        return ctx;
    }

    private EpiSessionContext keep() {
        pushed().addLast(s_KeptCN);
        return EpiSessionContext.getCurrentSession();
    }

    private static LinkedList pushed() {
        LinkedList pushed = (LinkedList)s_Pushed.get();
        if (pushed == null) {
            pushed = new LinkedList();
            s_Pushed.set(pushed);
        }
        return pushed;
    }

    private String callerName() {
        EJBContext ctx = (m_SessionContext != null) ? m_SessionContext : EpiSessionContext.getEJBContext();
        if (ctx != null) {
            try {
                Principal p = ctx.getCallerPrincipal();
                if (p != null && p.getName() != null) {
                    return p.getName();
                }
            }
            catch (RuntimeException e) {
                // no caller known: the default principal
            }
        }
        return System.getProperty("user.name");
    }
}
