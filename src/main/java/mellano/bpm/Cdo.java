/*
 * Mutable definition of a context variable: name, description, kind, backing table by full name,
 * short name and numeric id, call direction, primitive flag and type, default value and an
 * associated bean class. Every field starts at its Java default (null, 0 or false) and changes
 * only through its setter; no setter checks its argument or the consistency between fields, such
 * as primitive against primitiveType.
 */
package mellano.bpm;

/**
 * Represents a Cdo variable. A variable may be status-based-variable, a collection or a regular
 * variable, definable in context frame or by context-structure.
 */
public class Cdo {

    private String name;

    private String description;

    /**
     * Holds one of CdoType's canonical instances or null; since CdoType resolves deserialized
     * copies to those instances, == against regularCN works.
     */
    private CdoType type;

    private String tableName;

    private String shortTableName;

    private int tableId;

    /**
     * Stays null until setCallType; CdoCallType offers local, inOut and inOnly.
     */
    private CdoCallType callType;

    private boolean primitive;

    private CdoPrimitiveType primitiveType;

    private Object defaultValue;

    private Class xBeanClass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CdoType getType() {
        return type;
    }

    public void setType(CdoType type) {
        this.type = type;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getShortTableName() {
        return shortTableName;
    }

    public void setShortTableName(String shortTableName) {
        this.shortTableName = shortTableName;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public CdoCallType getCallType() {
        return callType;
    }

    public void setCallType(CdoCallType callType) {
        this.callType = callType;
    }

    public boolean isPrimitive() {
        return primitive;
    }

    public void setPrimitive(boolean primitive) {
        this.primitive = primitive;
    }

    public CdoPrimitiveType getPrimitiveType() {
        return primitiveType;
    }

    public void setPrimitiveType(CdoPrimitiveType primitiveType) {
        this.primitiveType = primitiveType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Class getXBeanClass() {
        return xBeanClass;
    }

    public void setXBeanClass(Class xBeanClass) {
        this.xBeanClass = xBeanClass;
    }

}
