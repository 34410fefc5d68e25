/* Stand-in for the UI framework's data model (com.mellano.uif.data): a set of data models made by name. */
package com.mellano.uif.data;

import mellano.core.vo.VoMetaData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of data models. createDataModel makes a data model of named fields; unless it is
 * detached, the dataset keeps it under its name, replacing an earlier one.
 */
public class UifDataset {

    /** The kinds of data model. */
    public enum DataModelType {
        DATAMODEL
    }

    private final Map m_DataModels = new LinkedHashMap();

    public UifDataset() {
    }

    public UifDataModel createDataModel(String name, DataModelType type, boolean bDetached) {
        return add(new FieldDataModel(name, type, null, null, null), bDetached);
    }

    public UifDataModel createDataModel(String name, DataModelType type, VoMetaData metaData, boolean bDetached) {
        return add(new FieldDataModel(name, type, metaData, null, null), bDetached);
    }

    public UifDataModel createDataModel(String name, DataModelType type, String backendId, String metadataName,
                                        boolean bDetached) {
        return add(new FieldDataModel(name, type, null, backendId, metadataName), bDetached);
    }

    /** The data model kept under <code>name</code>, or null. */
    public UifDataModel getDataModel(String name) {
        return (UifDataModel) m_DataModels.get(name);
    }

    private UifDataModel add(FieldDataModel dm, boolean bDetached) {
        if (!bDetached) {
            m_DataModels.put(dm.getName(), dm);
        }
        return dm;
    }

    /** A data model whose fields are the names set in it. */
    private static class FieldDataModel implements UifDataModel {
        private final String m_Name;
        private final DataModelType m_Type;
        private final VoMetaData m_MetaData;
        private final String m_BackendId;
        private final String m_MetadataName;
        private final Map m_Fields = new LinkedHashMap();

        FieldDataModel(String name, DataModelType type, VoMetaData metaData, String backendId, String metadataName) {
            m_Name = name;
            m_Type = type;
            m_MetaData = metaData;
            m_BackendId = backendId;
            m_MetadataName = metadataName;
        }

        public String getName() {
            return m_Name;
        }

        public boolean isDescendantOf(UifDataModelBase node) {
            return node == this;
        }

        public boolean containsField(String fieldName) {
            return m_Fields.containsKey(fieldName);
        }

        public Object getValue(String fieldName) {
            return m_Fields.get(fieldName);
        }

        public void setValue(String fieldName, Object value) {
            m_Fields.put(fieldName, value);
        }

        public String toString() {
            return "name=" + m_Name + "\ndm_type=" + m_Type + "\nbackend=" + m_BackendId + "\nmetadata="
                + (m_MetadataName != null ? m_MetadataName : String.valueOf(m_MetaData)) + "\n";
        }
    }
}
