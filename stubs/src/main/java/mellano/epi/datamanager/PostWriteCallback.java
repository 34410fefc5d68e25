/* Stand-in for the platform library (mellano.epi.datamanager): work done on an object's row right after a commit wrote it. */
package mellano.epi.datamanager;

import mellano.epi.reflect.Persistent;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Registered with {@link Transaction#addPostWriteCallback}. When the commit has written its
 * changes it selects the row of {@link #getPersistent()} for update and hands it to
 * {@link #postWrite(ResultSet)} as an updatable ResultSet positioned on that row; a true result
 * writes the row's updated columns.
 */
public interface PostWriteCallback {

    Persistent getPersistent();

    boolean postWrite(ResultSet rs) throws SQLException;
}
