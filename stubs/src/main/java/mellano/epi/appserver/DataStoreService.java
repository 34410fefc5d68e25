/* Stand-in for the application server (mellano.epi.appserver): the server's data store service, the database its services use. */
package mellano.epi.appserver;

import mellano.epi.datamanager.DataStore;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.management.ConfigurableCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;

import java.sql.Connection;
import java.util.HashMap;

/**
 * The data store of the server's services. Setting <code>DataStore</code>: the store's name
 * (default "apm", the database of the settings file apm-db.properties, whose url the system
 * property apm.db.url overrides). register() opens the store's database once, which creates its
 * tables when it has none, so that a server whose database cannot be reached does not start.
 */
public class DataStoreService extends ConfigurableCls implements Registerable {

    public static final String dataStoreCN = "DataStore";

    private static final Log s_Log = LogManagerFactory.get().find(DataStoreService.class);

    private final String m_StoreName;

    public DataStoreService(HashMap initialSettings) throws ManagementException {
        super(initialSettings);
        Object store = initialSettings.get(dataStoreCN);
        m_StoreName = (store != null) ? store.toString().trim() : DataStore.defaultStoreNameCN;
    }

    public void register() throws ManagementException {
        DataStore store = DataStore.find(m_StoreName);
        if (store == null || !(store.getConnector() instanceof JdbcConnector)) {
            throw new ManagementException(Msg.def.get(Msg.expNoSuchDataStoreCN, m_StoreName));
        }
        String url;
        try {
            Connection con = ((JdbcConnector)store.getConnector()).getConnection();
            try {
                url = con.getMetaData().getURL();
            }
            finally {
                con.close();
            }
        }
        catch (Exception e) {
            throw new ManagementException(Msg.def.get(Msg.expNoSuchDataStoreCN, m_StoreName), e);
        }
        if (s_Log.canLogInfo()) {
            s_Log.info(Msg.def.get(Msg.infDataStoreReadyCN, m_StoreName, url));
        }
    }
}
