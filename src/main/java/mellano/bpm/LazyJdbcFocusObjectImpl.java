/*
 * JDBC focus object whose filter is built on the first getFilter call as a one-entry map from the
 * configured field name to the objid from the LazyObjidComputer, then reused; isAbsPath always
 * reports false.
 */
package mellano.bpm;

import mellano.core.CoreSession;
import mellano.core.datapath.CoreJdbcFocusObjectImpl;

import java.util.HashMap;

public class LazyJdbcFocusObjectImpl extends CoreJdbcFocusObjectImpl {

	private volatile HashMap m_ComputedFilter;
	private LazyObjidComputer m_ObjidComputer = null;
	private String m_FieldName = null;

	public LazyJdbcFocusObjectImpl(CoreSession coreSession, String tableName, String fieldName,
			LazyObjidComputer objidComputer, String resourceName) {
		super(coreSession, tableName, null, resourceName);
		m_ObjidComputer = objidComputer;
		m_FieldName = fieldName;
	}

	public HashMap getFilter() {
		if (m_ComputedFilter == null) {
			HashMap filter = new HashMap();
			filter.put(m_FieldName, m_ObjidComputer.computeObjid());
			// The map is filled before it is published to the volatile field, so a reader never
			// sees it without its entry.
			m_ComputedFilter = filter;
		}
		return m_ComputedFilter;
	}

	public boolean isAbsPath() {
		return false;
	}

}
