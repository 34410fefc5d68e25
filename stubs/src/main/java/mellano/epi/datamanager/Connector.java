/* Stand-in for the platform library (mellano.epi.datamanager): runs statements for row objects against one store. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Attribute;

/**
 * Runs statements for row objects (intermediates) against one store; the SQL is built from the
 * row class's table and column names.
 */
public interface Connector {

    /** select the given attributes of the row class's table, followed by whereSql. */
    Cursor nativeQuery(Class intermediateCls, Attribute[] selectAtrs, String whereSql) throws ConnectorException;

    /** As above with bind values for the '?' in whereSql. */
    Cursor nativeQuery(Class intermediateCls, Attribute[] selectAtrs, String whereSql, Object[] binds)
            throws ConnectorException;

    /** select selectAtrs of the rows whose matchAtrs columns equal those of example. */
    Cursor queryByExample(Intermediate example, Attribute[] selectAtrs, Attribute[] matchAtrs)
            throws ConnectorException;
}
