/* Stand-in for the platform library (mellano.epi.appserver): holds the application-server information in use. */
package mellano.epi.appserver;

import mellano.epi.error.SingletonNotSetException;

public class AppServerInfoFactory {

    private static volatile AppServerInfo s_Info;

    public static AppServerInfo get() {
        AppServerInfo info = s_Info;
        if (info == null) {
            throw new SingletonNotSetException(Msg.def.get(Msg.expSingletonNotSetCN, AppServerInfo.class.getName()));
        }
        return info;
    }

    public static boolean isSet() {
        return s_Info != null;
    }

    /** Sets the information in use (a later call replaces it). */
    public static void set(AppServerInfo info) {
        s_Info = info;
    }
}
