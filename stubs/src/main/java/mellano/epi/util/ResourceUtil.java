/* Stand-in for the platform library (mellano.epi.util): closes naming contexts quietly. */
package mellano.epi.util;

import javax.naming.Context;

import mellano.epi.log.LogManagerCls;

/**
 * Closes a naming context, accepting null; a failure to close is logged as a warning.
 */
public class ResourceUtil {

    public static void close(Context ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            }
            catch (Exception e) {
                LogManagerCls.findLog(ResourceUtil.class).warning("Cannot close naming context", e);
            }
        }
    }
}
