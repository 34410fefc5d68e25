/* Stand-in for the platform library (mellano.epi.datamanager): holds the data manager in use. */
package mellano.epi.datamanager;

/**
 * Holds the data manager in use (a {@link DataManagerCls} unless one was set).
 */
public class DataManagerFactory {

    private static DataManager s_Manager;

    private DataManagerFactory() {
    }

    public static synchronized DataManager get() {
        if (s_Manager == null) {
            s_Manager = new DataManagerCls();
        }
        return s_Manager;
    }

    public static synchronized void set(DataManager mgr) {
        s_Manager = mgr;
    }
}
