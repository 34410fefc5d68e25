package mellano.bpm.monitor;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Single sign-on: no sign-on server stands behind the stand-in, so a ticket never signs in. */
class AsmMonitorAuthenticatorTest {

    @Test
    void aTicketIsRefused() {
        MonitorAuthData input = new MonitorAuthData();
        input.setAsmTicket("some-ticket");
        MonitorAuthResult result = new MonitorAuthResult();
        result.setAuthenticated(true);
        result.setAdmin(true);
        new AsmMonitorAuthenticator().authenticate(input, result);
        assertFalse(result.isAuthenticated());
        assertFalse(result.isAdmin());
    }
}
