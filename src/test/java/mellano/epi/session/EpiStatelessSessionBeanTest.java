/*
 * Tests how the ProcMgrInternal session bean handles session contexts around a call, with
 * doRunnable running a given Runnable inside the bean. setUp binds the bean class under a JNDI
 * name and creates an instance, and tearDown removes it, unbinds the name and unbinds any session
 * a test left on the thread. The tests expect a pooled session to be bound only for the length of
 * a call on a thread that had none, and an existing session to be kept. They also expect a
 * transaction left open by the call to be rolled back, and a thread local that the session manages
 * to be cleared.
 */
package mellano.epi.session;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import mellano.bpm.ejb.ProcMgrInternalBean;
import mellano.bpm.ejb.ProcMgrInternalLocal;
import mellano.bpm.ejb.ProcMgrInternalLocalHome;
import mellano.epi.appserver.EjbRegistry;
import mellano.epi.datamanager.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Push and pop of session contexts around the calls of an engine bean (set only if unset). */
class EpiStatelessSessionBeanTest {

    private static final String jndiName = "/mellano/bpm/ejb/ProcMgrInternalLocal";

    private ProcMgrInternalLocal bean;
    /**
     * A single slot that recordSession fills during the call and the test reads afterwards.
     */
    private final EpiSessionContext[] seen = new EpiSessionContext[1];
    /**
     * Besides recording the session, it checks that an EJB context is set while the call runs.
     */
    private final Runnable recordSession = () -> {
        seen[0] = EpiSessionContext.getCurrentSession();
        assertNotNull(EpiSessionContext.getEJBContext());
    };

    @BeforeEach
    void setUp() throws Exception {
        EjbRegistry.bindSessionBean(jndiName, ProcMgrInternalLocalHome.class, ProcMgrInternalBean.class);
        bean = ((ProcMgrInternalLocalHome)EjbRegistry.lookup(jndiName)).create();
    }

    @AfterEach
    void tearDown() throws Exception {
        bean.remove();
        EjbRegistry.unbind(jndiName);
        // callOnThreadWithSessionKeepsThatSession leaves its own session bound, and the next test
        // needs a thread with no session.
        if (EpiSessionContext.isSessionSet()) {
            EpiSessionContext.getCurrentSession().unsetCurrentSession();
        }
    }

    @Test
    void callOnThreadWithoutSessionRunsInPooledSessionThatIsUnboundAfterwards() throws Exception {
        bean.doRunnable(recordSession);

        assertNotNull(seen[0]);
        assertFalse(EpiSessionContext.isSessionSet());
        // The EJB context goes away along with the pooled session.
        assertNull(EpiSessionContext.getEJBContext());
    }

    @Test
    void callOnThreadWithSessionKeepsThatSession() throws Exception {
        EpiSessionContext mine = EpiSessionContext.create();
        mine.setCurrentSession();

        bean.doRunnable(recordSession);

        assertSame(mine, seen[0]);
        // The bean must not unbind a session it did not bind itself.
        assertSame(mine, EpiSessionContext.getCurrentSession());
    }

    @Test
    void transactionTheCallLeftActiveIsRolledBack() throws Exception {
        // The Runnable starts a transaction and returns without committing or rolling it back.
        bean.doRunnable(() -> Transaction.current().start());

        assertFalse(Transaction.current().isActive());
    }

    @Test
    void managedThreadLocalIsClearedWhenTheSessionLeavesTheThread() throws Exception {
        final ThreadLocal tl = new ThreadLocal();
        bean.doRunnable(() -> {
            EpiSessionContext.getCurrentSession().manageThreadLocal(tl);
            tl.set("multi-step");
        });
        // The value set inside the call must be gone by the time the call returns and the pooled
        // session has left the thread.
        assertNull(tl.get());
    }
}
