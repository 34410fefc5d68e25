/* Stand-in for the platform library (mellano.epi.datamanager): creates, finds and queries persistent objects. */
package mellano.epi.datamanager;

import java.util.List;

/**
 * Creates, finds and queries persistent objects (implementations of the abstract persistent
 * classes, written when the thread's {@link Transaction} commits).
 */
public interface DataManager {

    /** A new object of the class with the given key, written at the next commit. */
    Object create(Class cls, String id) throws DataManagerException;

    /** A new object that is never written (an example for queryByExample, say). */
    Object createTemporary(Class cls) throws DataManagerException;

    /** The object of the key this session already holds, or null (no database access). */
    Object findByPrimaryKey(Class cls, String id) throws DataManagerException;

    /** The object of the key: the one this session holds, else loaded; null if there is none. */
    Object queryByPrimaryKey(Class cls, String id) throws DataManagerException;

    /**
     * Adds to result the stored objects whose mapped values equal the values set on the example
     * (a temporary object); the number added.
     */
    int queryByExample(Object example, List result) throws DataManagerException;

    /** Whether the CRM's transactions are updated along (never in this data manager). */
    boolean getAutoUpdateCrmTransactions();
}
