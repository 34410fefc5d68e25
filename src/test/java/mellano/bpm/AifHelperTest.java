/*
 * Tests AifHelper.invokeAifOperation, which finds an operation by name in the process-wide
 * OperationStore, runs it with the given inputs and step info, and merges the map it returns into
 * the caller's outputs. The store is static state shared across tests, so noStore clears it after
 * each one. The last test also puts back the server information it replaces. That test registers
 * the server information and operation store services read from the application server's
 * configuration, then checks that a ProcMgr obtained through ProcInstDriver opens real sessions.
 */
package mellano.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import mellano.bpm.ejb.ProcMgrSessionBean;
import mellano.bpm.ejb.ProcMgrSessionLocalHome;
import mellano.bpm.ejb.aif.ProcMgr;
import mellano.bpm.ui.ProcInstDriver;
import mellano.epi.appserver.AppServer;
import mellano.epi.appserver.AppServerInfo;
import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.appserver.EjbRegistry;
import mellano.epi.appserver.SimpleAppServerInfo;
import mellano.epi.management.Registerable;
import mellano.epi.management.ServiceConfiguration;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.session.EpiSessionId;

import com.mellano.aif.consumer.Operation;
import com.mellano.aif.consumer.OperationInfo;
import com.mellano.aif.consumer.ServiceContext;
import com.mellano.aif.repository.OperationStore;

/** Service steps call operations of the integration framework by name. */
class AifHelperTest {

    @AfterEach
    void noStore() {
        // Clears the static store after every test; otherwise a store registered here would still
        // answer lookups in later tests, including withoutAStoreNothingIsCalled.
        OperationStore.set(null);
    }

    @Test
    void aRegisteredOperationIsInvokedAndItsOutputsMerged() throws Exception {
        OperationStore store = new OperationStore();
        // The operation computes a value from its inputs and echoes two things that
        // invokeAifOperation hands it: the info map arrives as the application info and the third
        // string argument as the service name.
        store.register("Orders.price", new Operation() {
            public Map execute(ServiceContext ctx, Map inputs, OperationInfo info) {
                Map out = new HashMap();
                // With qty 4 the price is 4 * 3 = 12, the value asserted below; the cast fails if
                // qty is not an Integer.
                out.put("price", ((Integer) inputs.get("qty")) * 3);
                out.put("step", info.getApplicationInfo().get("stepInstId"));
                out.put("service", info.getServiceName());
                return out;
            }
        });
        OperationStore.set(store);
        Map inputs = new HashMap();
        inputs.put("qty", 4);
        Map info = new HashMap();
        info.put("stepInstId", "s1");
        Map outputs = new HashMap();
        AifHelper.invokeAifOperation(null, "Orders.price", "Pricing", inputs, outputs, info, false);
        assertEquals(12, outputs.get("price"));
        assertEquals("s1", outputs.get("step"));
        assertEquals("Pricing", outputs.get("service"));

        // An operation name the store does not know is an error, unlike the case below where there
        // is no store at all.
        assertThrows(IllegalArgumentException.class,
            () -> AifHelper.invokeAifOperation(null, "Orders.none", "Pricing", inputs, outputs, null, false));
    }

    @Test
    void withoutAStoreNothingIsCalled() throws Exception {
        Map outputs = new HashMap();
        // With no store set, the call returns quietly and leaves outputs empty instead of
        // throwing.
        AifHelper.invokeAifOperation(null, "Orders.price", "Pricing", new HashMap(), outputs, null, false);
        assertTrue(outputs.isEmpty());
    }

    @Test
    void theServersStoreAnswersTheDriversProcMgrWithTheSessionBean() throws Exception {
        String jndiName = "/mellano/bpm/ejb/ProcMgrSessionLocal";
        // AppServerInfoFactory holds process-wide state, so the current value, if any, is kept for
        // the finally block to put back.
        AppServerInfo previous = AppServerInfoFactory.isSet() ? AppServerInfoFactory.get() : null;
        // Binds the local home's JNDI name to the session bean class so the ProcMgr lookup below
        // finds an implementation; it is unbound again in finally.
        EjbRegistry.bindSessionBean(jndiName, ProcMgrSessionLocalHome.class, ProcMgrSessionBean.class);
        try {
            // Registering these two services from the configuration resource named by
            // AppServer.configResourceCN is what lets the driver below reach the session bean.
            ServiceConfiguration conf = ServiceConfiguration.read(
                AppServer.class.getClassLoader().getResourceAsStream(AppServer.configResourceCN));
            ((SimpleAppServerInfo) conf.create("Application Server Information")).register();
            ((Registerable) conf.create("AIF Operation Store")).register();

            ProcMgr pm = new ProcInstDriver().getProcMgrInterface(null);
            EpiSessionId id = pm.createProcMgrSession("tester");
            // The returned id must resolve to a session context whose principal is the name passed
            // in; the session is removed again so it does not outlive the test.
            assertEquals("tester", EpiSessionContext.findSession(id).getPrincipalName());
            pm.removeProcMgrSession(id);
        } finally {
            EjbRegistry.unbind(jndiName);
            AppServerInfoFactory.set(previous);
        }
    }
}
