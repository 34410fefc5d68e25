/* Stand-in for the platform library (mellano.epi.datamanager): which map and row attributes a part of a join query fetches. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Attribute;

/**
 * One part of a join query: the data map of the objects it yields and the row attributes that
 * its columns fill, in select-list order.
 */
public class QueryFetchInfo {

    private final DataMap dataMap;
    private final Attribute[] intermediateAtrs;

    public QueryFetchInfo(DataMap dataMap, Attribute[] intermediateAtrs) {
        this.dataMap = dataMap;
        this.intermediateAtrs = intermediateAtrs;
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public Attribute[] getIntermediateAtrs() {
        return intermediateAtrs;
    }
}
