/* Stand-in for the platform library (mellano.epi.mapping): copies values between two objects through a named data map. */
package mellano.epi.mapping;

import mellano.core.CoreSession;
import mellano.epi.datamanager.DataMap;
import mellano.epi.datamanager.DataMapException;
import mellano.epi.datamanager.Direction;
import mellano.epi.datamanager.Side;

/**
 * Applies a named {@link DataMap} between two objects: the source's values go to the target in
 * the direction the source's class gives (from the map's business side when the source is of the
 * business class, else from its intermediate side). The target first takes the map's default
 * values, and is checked against the map afterwards.
 */
public class DataMapper {

    public static void map(CoreSession session, String mapName, Object from, Object to) throws DataMapException {
        DataMap map = DataMap.find(mapName);
        if (map == null) {
            throw new DataMapException("No data map named " + mapName);
        }
        Direction direction = Direction.bizToIntermediateCN;
        Side targetSide = Side.intermediateCN;
        if (!map.getClass(Side.bizCN).isInstance(from)) {
            direction = Direction.intermediateToBizCN;
            targetSide = Side.bizCN;
        }
        map.applyDefaultValues(to, targetSide);
        map.mapAll(from, to, direction);
        map.validateAttributes(to, targetSide);
        map.validateObject(to, targetSide);
    }
}
