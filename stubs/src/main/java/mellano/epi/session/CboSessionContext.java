/* Stand-in for the platform library (mellano.epi.session): the EPI session of tools working on a CRM schema. */
package mellano.epi.session;

import java.sql.Timestamp;
import java.util.GregorianCalendar;

/**
 * Session for work on a CRM schema, where not-null date columns hold 1 January 1753 for "no date".
 */
public class CboSessionContext extends EpiSessionContext {

    private static final Timestamp s_NullTimestamp =
        new Timestamp(new GregorianCalendar(1753, 0, 1, 0, 0, 0).getTimeInMillis());

    public CboSessionContext() {
    }

    public Timestamp getDistinguishedNullTimestamp() {
        return s_NullTimestamp;
    }
}
