/*
 * Logs a monitor user in from a ticket alone: it looks up the ticket helper service and accepts
 * the ticket only when it is both a ticket and valid, then fills the result with the principal
 * name and sets the authenticated and admin flags. Every failure, whether a missing ticket, a
 * rejected ticket or an exception, sets both flags false. Log messages carry only the masked
 * placeholder and never the ticket itself.
 */
package mellano.bpm.monitor;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;

/**
 * Authenticate using an ASM ticket
 *
 */
public class AsmMonitorAuthenticator implements MonitorAuthenticator {
     private static final Log log = LogManagerFactory.get().find(AsmMonitorAuthenticator.class);

    // the ticket is a credential, so it is never written to the log
    private static final String MASKED_TICKET = "***";

    @Override
    public void authenticate(MonitorAuthData input, MonitorAuthResult result) {
        String ticket = input.getAsmTicket();
        if (ticket != null) {
            try {
                UamsTicketHelper helper = (UamsTicketHelper) UamsSystem.getService(null, "UamsTicketHelper"); 
                // The && means isValid is called only for strings the helper recognises as
                // tickets.
                if (helper.isTicket(null, ticket) && helper.isValid(null, ticket)) {
                    String userLoginName = helper.getPrincipalName(null, ticket);
                    result.setUserName(userLoginName);
                    result.setAuthenticated(true);
                    // Every valid ticket grants admin rights.
                    result.setAdmin(true);
                } else {
                    // At debug level the message names the masked ticket; otherwise a general
                    // warning is logged.
                    if (log.canLogDebug()) {
                        log.debug(Msg.def.get(5, MASKED_TICKET));
                    } else if (log.canLogWarning()) {
                        log.warning(Msg.def.get(53));
                    }
                    result.setAuthenticated(false);
                    result.setAdmin(false);

                }
            } catch (Exception e) {
                if(log.canLogDebug()){
                    log.debug(Msg.def.get(4, MASKED_TICKET), e);
                } else if (log.canLogWarning()) {
                    log.warning(Msg.def.get(50), e);
                }
                result.setAuthenticated(false);
                result.setAdmin(false);
            }
        } else {
            if (log.canLogWarning()) {
                log.warning(Msg.def.get(54));
            }
            result.setAuthenticated(false);
            result.setAdmin(false);        
        }
    }
    
   
}
