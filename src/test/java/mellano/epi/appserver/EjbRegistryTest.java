/*
 * Binds ForecasterBean under a JNDI name in EjbRegistry, looks its home up through a
 * ClientConnectionCls, and follows one bean from create through a session to remove. The session
 * the bean creates starts out expiring; after getAllProcs it no longer expires and
 * EpiSessionContext reports no current session. Once the bean is removed, calling it throws
 * NoSuchObjectException. tearDown unbinds the name after each test so that a later bind starts
 * from nothing.
 */
package mellano.epi.appserver;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.rmi.NoSuchObjectException;

import mellano.bpm.forecast.ejb.Forecaster;
import mellano.bpm.forecast.ejb.ForecasterBean;
import mellano.bpm.forecast.ejb.ForecasterHome;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionId;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A session bean called through the home bound in the stand-in container. */
class EjbRegistryTest {

    private static final String jndiName = "/mellano/bpm/forecast/Forecaster";

    @AfterEach
    void tearDown() {
        EjbRegistry.unbind(jndiName);
    }

    @Test
    void forecasterBeanRunsInTheCallersSessionUntilRemoved() throws Exception {
        EjbRegistry.bindSessionBean(jndiName, ForecasterHome.class, ForecasterBean.class);
        // The connection is given the same JNDI name and the home interface's class name.
        ClientConnection conn = new ClientConnectionCls("forecaster", "local", null, jndiName,
            ForecasterHome.class.getName(), null, null);
        ForecasterHome home = (ForecasterHome)conn.lookup();

        Forecaster forecaster = home.create();
        EpiSessionId id = forecaster.createSession();
        assertTrue(EpiSessionContext.findSession(id).getExpires());

        assertNotNull(forecaster.getAllProcs(id));
        // getAllProcs marks the caller's session as non-expiring, and unbinds it when it returns
        assertFalse(EpiSessionContext.findSession(id).getExpires());
        assertFalse(EpiSessionContext.isSessionSet());

        forecaster.remove();
        // The call on the removed bean throws; the lookup and the session id are not what fails.
        assertThrows(NoSuchObjectException.class, () -> forecaster.getAllProcs(id));
    }

}
