/* Stand-in for the CRM client API (com.dalvatec.sam): a record of a JDBC table named by a filter. */
package com.dalvatec.sam;

import mellano.core.CoreSession;
import mellano.core.datapath.CoreJdbcFocusObjectImpl;

import java.util.HashMap;

/**
 * A record of a table reached through JDBC, found by a filter (column to value) and a resource
 * name; the platform's JDBC focus object under the CRM API's name.
 */
public class JdbcFocusObjectImpl extends CoreJdbcFocusObjectImpl {

    static final long serialVersionUID = 1L;

    public JdbcFocusObjectImpl(CoreSession session, String tableName, HashMap filter, String resourceName) {
        super(session, tableName, filter, resourceName);
    }
}
