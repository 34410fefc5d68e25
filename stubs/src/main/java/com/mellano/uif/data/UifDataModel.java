/* Stand-in for the UI framework's data model (com.mellano.uif.data): a data model of named fields. */
package com.mellano.uif.data;

/**
 * A data model: named fields whose values are read and written by name.
 */
public interface UifDataModel extends UifDataModelBase {

    boolean containsField(String fieldName);

    Object getValue(String fieldName);

    void setValue(String fieldName, Object value);
}
