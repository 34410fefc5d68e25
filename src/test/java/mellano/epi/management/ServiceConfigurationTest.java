/*
 * Tests ServiceConfiguration, which reads an XML beans document, builds each named service and
 * sets its properties; startAll starts the services and stopAll stops them. setUp uses reflection
 * to put a proxy BusProcManager into BusProcManagerFactory's static field. The proxy counts
 * notifyNewBusProcs calls and those made with no session bound, and it throws on any other method,
 * so an unexpected call from a service shows up as an error. tearDown stops the services first and
 * only then restores the saved manager, so a late scanner tick cannot reach the real one.
 */
package mellano.epi.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import mellano.bpm.BusProcManager;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.PollerCls;
import mellano.bpm.PollerFactory;
import mellano.bpm.ProcessScannerCls;
import mellano.epi.session.EpiSessionContext;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Services built from the bean-form configuration, registered and scheduled. */
class ServiceConfigurationTest {

    /**
     * These counters are atomic because service threads increment them while the test thread reads
     * them.
     */
    private final AtomicInteger scans = new AtomicInteger();
    /**
     * A nonzero count would mean a tick ran on a thread with no session bound.
     */
    private final AtomicInteger scansOutsideSession = new AtomicInteger();
    private Object savedBusProcManager;
    private ServiceConfiguration conf;

    @BeforeEach
    void setUp() throws Exception {
        BusProcManager counting = (BusProcManager)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {BusProcManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("notifyNewBusProcs")) {
                    scans.incrementAndGet();
                    if (!EpiSessionContext.isSessionSet()) {
                        scansOutsideSession.incrementAndGet();
                    }
                    return "";
                }
                throw new UnsupportedOperationException(method.getName());
            });
        savedBusProcManager = swapBusProcManager(counting);
    }

    @AfterEach
    void tearDown() throws Exception {
        // conf stays null when read threw before it was assigned; it is also stopped here after a
        // test that already called stopAll itself.
        if (conf != null) {
            conf.stopAll();
        }
        swapBusProcManager(savedBusProcManager);
    }

    /**
     * Replaces the private static field busProcManager and returns its previous value, which
     * tearDown passes back in to undo the swap. get and set use null because the field is static.
     */
    private static Object swapBusProcManager(Object mgr) throws Exception {
        Field f = BusProcManagerFactory.class.getDeclaredField("busProcManager");
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, mgr);
        return old;
    }

    /**
     * Wraps the given bean elements in one beans root and passes them to read as UTF-8 bytes; for
     * example read("<bean .../>") parses "<beans><bean .../></beans>".
     */
    private static ServiceConfiguration read(String beans) throws ManagementException {
        return ServiceConfiguration.read(new ByteArrayInputStream(
            ("<beans>" + beans + "</beans>").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void scannerBuiltFromSettingsTicksInPooledSessionsUntilStopped() throws Exception {
        conf = read("<bean name='BPM Process Scanner' class='mellano.bpm.ProcessScannerCls' pre-register='true'>"
            + "<property name='Schedule' value='20,true,true,true,true,false'/>"
            + "<property name='Operational' value='true'/>"
            + "<property name='Condition' value=\"#fact('Operational')\"/></bean>");
        conf.startAll();
        ProcessScannerCls scanner = (ProcessScannerCls)conf.getService("BPM Process Scanner");
        assertEquals("BPM Process Scanner", scanner.getName());

        // Polls every 10 ms for at most 5000 ms, so a slow machine still reaches three ticks while
        // a scheduler that never fires fails within five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (scans.get() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(scans.get() >= 3, "ticks: " + scans.get());
        assertEquals(0, scansOutsideSession.get());

        // After stopAll the count must stay the same through 100 ms, which shows the scanner's
        // schedule was cancelled and not just left to run.
        conf.stopAll();
        int afterStop = scans.get();
        Thread.sleep(100);
        assertEquals(afterStop, scans.get());
    }


    @Test
    void propertiesReachThePollerTypedAndItRegisters() throws Exception {
        // All values are text: MaxAvailable has no type, MakeAvailTranSize is typed Integer, and
        // "no" is given for a boolean. The asserts expect 7, 25 and false, so the conversion must
        // produce the setter's own types.
        conf = read("<bean name='BPM Poller' class='mellano.bpm.PollerCls'>"
            + "<property name='MaxAvailable' value='7'/>"
            + "<property name='MakeAvailTranSize' value='25' type='Integer'/>"
            + "<property name='OptimizeBatchQueriesNum' value='no'/></bean>");
        conf.startAll();

        PollerCls poller = (PollerCls)conf.getService("BPM Poller");
        // startAll makes the built poller the one PollerFactory.get returns.
        assertSame(poller, PollerFactory.get());
        assertEquals(7, poller.getMaxAvailable());
        assertEquals(25, poller.getMakeAvailTranSize());
        assertFalse(poller.isOptimizeBatchQueriesNum());
    }

    @Test
    void aServiceIsManagedInThePlatformMBeanServerUntilStopped() throws Exception {
        conf = read("<bean name='BPM Process Scanner' class='mellano.bpm.ProcessScannerCls'>"
            + "<property name='Schedule' value='60000,false'/></bean>");
        conf.startAll();
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // The MBean's name is "apm:name=" followed by the bean's name attribute.
        ObjectName name = new ObjectName("apm:name=BPM Process Scanner");
        assertEquals("60000,false", mbs.getAttribute(name, "Schedule"));
        // A write through the MBean server has to change the service object that getService
        // returns.
        mbs.setAttribute(name, new Attribute("Operational", Boolean.FALSE));
        assertFalse(((ProcessScannerCls)conf.getService("BPM Process Scanner")).isOperational());

        conf.stopAll();
        // stopAll also unregisters the MBean, so a later test can register the same name again.
        assertFalse(mbs.isRegistered(name));
    }
}
