/*
 * Abstract source of the fields available at one point in a data path. A subclass fills
 * m_FieldList when init is called with a context. Callers such as AbstractDbTableSelectorPanel
 * call init first and then read the fields by index. Every index-based accessor here checks the
 * range and returns "", null or false instead of throwing. release frees whatever a subclass holds
 * and should be called when the caller is done with the source.
 */
package mellano.epi.common.ui.pathhelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public abstract class DataPathInfoSource {
	protected static final String EMPTY_STRING = "";
	/**
	 * Shared by all accessors. Its entries are DataPathFieldInfo instances, and the positions in
	 * this list are the field indexes.
	 */
	protected List m_FieldList = new ArrayList();

	public int getFieldCount() {
		return m_FieldList.size();
	}

	public String getFieldDisplayName(int fieldIndex) {
		if (fieldIndex < 0 || fieldIndex >= m_FieldList.size()) {
			return EMPTY_STRING;
		}
		DataPathFieldInfo fieldInfo = (DataPathFieldInfo) m_FieldList
				.get(fieldIndex);
		return fieldInfo.getDisplayName();
	}

	public ImageIcon getFieldIcon(int fieldIndex) {
		if (fieldIndex < 0 || fieldIndex >= m_FieldList.size()) {
			return null;
		}
		DataPathFieldInfo fieldInfo = (DataPathFieldInfo) m_FieldList
				.get(fieldIndex);
		return fieldInfo.getIcon();
	}

	/**
	 * Returns the index of the first field whose name matches exactly, case included, or -1 when
	 * none matches.
	 */
	public int getFieldIndexByName(String fieldName) {
		int fieldCnt = getFieldCount();
		for (int i = 0; i < fieldCnt; i++) {
			DataPathFieldInfo fInfo = (DataPathFieldInfo) m_FieldList.get(i);
			if (fInfo.getName().equals(fieldName))
				return i;
		}
		return -1;
	}

	public DataPathFieldInfo getFieldInfo(int fieldIndex) {
		if (fieldIndex < 0 || fieldIndex >= m_FieldList.size()) {
			return null;
		}
		return (DataPathFieldInfo) m_FieldList.get(fieldIndex);
	}

	public String getFieldName(int fieldIndex) {
		if (fieldIndex < 0 || fieldIndex >= m_FieldList.size()) {
			return EMPTY_STRING;
		}
		DataPathFieldInfo fieldInfo = (DataPathFieldInfo) m_FieldList
				.get(fieldIndex);
		return fieldInfo.getName();
	}

	public String getFieldType(int fieldIndex) {
		if (fieldIndex < 0 || fieldIndex >= m_FieldList.size()) {
			return EMPTY_STRING;
		}
		DataPathFieldInfo fieldInfo = (DataPathFieldInfo) m_FieldList
				.get(fieldIndex);
		return fieldInfo.getType();
	}

	public abstract PathSelection getPathSelection(PathContext context,
			String pathStr);

	/**
	 * Replaces the fields available through this source with those of the given context.
	 */
	public abstract void init(DataPathContextData ctxData)
			throws DataPathInfoException;

	public boolean isRelationField(int fieldIndex) {
		if (fieldIndex < 0 || fieldIndex >= m_FieldList.size()) {
			return false;
		}
		DataPathFieldInfo fieldInfo = (DataPathFieldInfo) m_FieldList
				.get(fieldIndex);
		return fieldInfo.isRelation();
	}

	public boolean isToManyRelationField(int fieldIndex){
		if (fieldIndex < 0 || fieldIndex >= m_FieldList.size()) {
			return false;
		}
		DataPathFieldInfo fieldInfo = (DataPathFieldInfo) m_FieldList.get(fieldIndex);
		return fieldInfo.isToManyRelation();
	}
	
	public abstract void addContextForMellanoCore(Map contextMap,	String contextName, String tableName);

	/**
	 * Called by AbstractDbTableSelectorPanel after the path helper dialog closes. Subclasses
	 * holding resources override it.
	 */
	public void release() {
		// no-op by default
	}
	
	/**
	 * Returns false unless a subclass overrides it to offer relation fields.
	 */
	public boolean allowsRelations(){
		return false;
	}
}
