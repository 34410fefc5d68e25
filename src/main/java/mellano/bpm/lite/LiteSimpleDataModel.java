/*
 * Presents one named process variable as a UifDataModel with a single field, "default_fld", whose
 * name is matched without regard to case. The current value is cached in procVarVal, and each
 * write also puts it into the shared procVars map under the model's name. Getters read the cache,
 * while isEmpty(String) and isEmptyString read the map. The update, merge and copy variants all go
 * through copy, which takes the source's default field. Text written to the field is converted to
 * the type of the value already held. Most other interface parts, such as view mapping,
 * sub-models, dirty flags and broadcast links, give fixed answers or do nothing.
 */
package mellano.bpm.lite;

import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

import com.mellano.uif.data.DatasetInfra;
import com.mellano.uif.data.UifDataModel;
import com.mellano.uif.data.UifDataModelBase;
import com.mellano.uif.data.UifDataset;

import java.util.Date;
import java.util.Map;

public class LiteSimpleDataModel implements UifDataModel {
  /**
   * Shared empty result returned by getMappedFieldListForView on every call.
   */
  private final static VoFieldDef[] EmptyVoFieldDefArray = new VoFieldDef[0];

  private static final String DEFAULT_FIELD = "default_fld";
  
  private static final String [] fieldNames = {DEFAULT_FIELD};
  
  /**
   * Map of process variables supplied by the caller; it is not copied, so writes here are seen by
   * every holder of the same map, clones included.
   */
  Map procVars;
  
  /**
   * Cached value of the variable; null means the model is empty.
   */
  private Object procVarVal = null;
  protected UifDataset.DataModelType type = UifDataset.DataModelType.DATAMODEL;
  protected transient DatasetInfra dataset = null;
  protected String name = null;
  protected String backendId = null;
  protected String metadataName = null;
  protected VoMetaData metadata = null;
  protected UifDataModelBase parent = null;
  protected boolean dmEventEnabled = false;
  
  /**
   * Nothing checks that varVal equals the map's entry for name; reads use varVal while
   * isEmpty(String) and isEmptyString consult the map.
   */
  public LiteSimpleDataModel(Map procVars, String name, Object varVal) {
    this.procVars = procVars;
    this.name = name;
    this.procVarVal = varVal;
  }
  
  public UifDataset.DataModelType getType() {
    return type;
  }

  public VoMetaData getMetadata() {
    return metadata;
  }

  public void setMetadata(VoMetaData md) {
    metadata = md;
  }

  public String getBackendId() {
    return backendId;
  }

  public String getMetadataName() {
    return metadataName;
  }

  public VoFieldDef[] getMappedFieldListForView (String tableName) {
    return EmptyVoFieldDefArray;
  }
  
  public boolean isChildTableExistInView(String parentTableName, String parent2ChildRelation) {
    return false;
  }

  /**
   * bCopyOnlyClean is ignored; the update is a plain copy of the source's default field.
   */
  public boolean updateFrom(UifDataModel sourceDm, boolean bCopyOnlyClean) {
    return copy(sourceDm);
  }

  public boolean replaceFrom(UifDataModel parentDm, UifDataModel sourceDm, String parent2ChildRelation) {
    return false;
  }

  /* (non-Javadoc)
   * @see com.mellano.uif.data.UifDataModel#checkDirty()
   */
  public boolean checkDirty() {
    // Reports dirty on every call, since no dirty state is tracked.
    return true;
  }

  public boolean isEmpty() {
    if (procVarVal == null) { return true; }
    return false;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("name="+name+"\n");
    buf.append("dm_type="+type+"\n");
    if (procVarVal != null) {
      buf.append("data_type="+procVarVal.getClass().getName()+"\n");
    }
    return buf.toString();
  }

  public void resolveReference(String fieldName) {
  }

  public boolean checkFieldDirty(String fieldName) {
    return true;
  }

  /**
   * Clearing writes an explicit null entry into the map rather than removing the key.
   */
  public void clearAllFields() {
    procVarVal = null;
    procVars.put(name, procVarVal);
  }

  /**
   * Only the default field can be cleared and other names are ignored; like clearAllFields, this
   * leaves a null entry in the map.
   */
  public void clearField(String fieldName) {
    if (fieldName.equalsIgnoreCase(DEFAULT_FIELD)) {
      procVarVal = null;
      procVars.put(name, procVarVal);
    }
  }
  public boolean containsField(String fieldName) {
    if (fieldName.equalsIgnoreCase(DEFAULT_FIELD)) { return true; }
    return false;
  }

  /**
   * Returns true for itself with no change and false for null. Otherwise the source's default
   * field value, which may be null, replaces ours and is written to the map; a source without that
   * field gives false and nothing changes.
   */
  public boolean copy(UifDataModel sourceDm) {
    if (sourceDm == this) return true;
    if (sourceDm == null) return false;
    if (sourceDm.containsField(DEFAULT_FIELD)) {
      procVarVal = sourceDm.getValue(DEFAULT_FIELD);
      procVars.put(name, procVarVal);
      return true;
    }
    return false;
  }

  public void copyByReference(UifDataModel sourceDm) {
    copy(sourceDm);
  }

  public boolean copyForLookup(UifDataModel sourceDm) {
    return copy(sourceDm);
  }

  public boolean copyOnlyFieldsInTarget(UifDataModel sourceDm) {
    return copy(sourceDm);
  }

  public void fromObject(Object value) {
  }

  public UifDataModel getBroadcastParentDataModel() {
    return null;
  }

  public String getBroadcastParentToChildRelation() {
    return null;
  }

  /**
   * Returns the one shared static array, so callers must not change it.
   */
  public String[] getFieldNames() {
    return fieldNames;
  }

  public Class getFieldType(String fieldName) {
    // An empty name throws, and a null name fails on length with a NullPointerException. Unknown
    // names and an empty model both give null.
    if (fieldName.length() == 0) {
      throw new IllegalArgumentException(LStr.make("expFieldNameEmpty").toString());
    }
    // Reports the type of this model's current value for the default field, or null when
    // there is none.
    if (fieldName.equalsIgnoreCase(DEFAULT_FIELD) && procVarVal != null) {
      return procVarVal.getClass();
    }
    return null;
  }

  public String getLocalizedStringValue(String fieldName) {
    if (fieldName.length() == 0) {
      throw new IllegalArgumentException(LStr.make("expFieldNameEmpty").toString());
    }
    if (fieldName.equalsIgnoreCase(DEFAULT_FIELD)) {
      return procVarVal == null ? null : procVarVal.toString();
    }
    return null;
  }

  public String getStringValue(String fieldName) {
    if (fieldName.length() == 0) {
      throw new IllegalArgumentException(LStr.make("expFieldNameEmpty").toString());
    }
    if (fieldName.equalsIgnoreCase(DEFAULT_FIELD)) {
      return procVarVal == null ? null : procVarVal.toString();
    }
    return null;
  }

  public UifDataModelBase getSubDataModel(String subName, boolean bCreate) {
    return null;
  }

  public Object getValue(String fieldName) {
    if (fieldName.length() == 0) {
      throw new IllegalArgumentException(LStr.make("expFieldNameEmpty").toString());
    }
    if (fieldName.equalsIgnoreCase(DEFAULT_FIELD)) {
      return procVarVal;
    }
    return null;
  }

  /**
   * Reads the map, not the cache, and ignores fieldName, so any name reports on the one variable.
   */
  public boolean isEmpty(String fieldName) {
    return procVars.get(name) == null;
  }

  /**
   * True only when the map entry is exactly the empty String.
   */
  public boolean isEmptyString(String fieldName) {
    Object field = procVars.get(name);
    if ((field != null) && (field instanceof String) && (((String)field).equals(""))) {
      return true;
    }
    return false;
  }

  /**
   * No content comparison is done: only the same instance counts as the same.
   */
  public boolean isSame(UifDataModel compareToDm) {
    if (compareToDm == this) return true;
    if (compareToDm == null) return false;
    return false;
  }

  public void markAllFieldsClean() {
  }

  public boolean merge(UifDataModel sourceDm) {
    return copy(sourceDm);
  }

  public void modelChanged() {
  }

  public void setBroadcastParentDataModel(UifDataModel parentDm) {
  }

  public void setBroadcastParentToChildRelation(String relation) {
  }

  public void setFieldDirty(String fieldName, boolean bDirty) {
  }

  /**
   * The text is converted to the type of the value held now: with an Integer held, "3.7" is parsed
   * as a Double and truncated to 3. With null or a type not listed in SimpleTypes held, the result
   * is null, so the variable is cleared.
   */
  public void setLocalizedStringValue(String fieldName, String strValue) {
    if (fieldName.equalsIgnoreCase(DEFAULT_FIELD)) {
      Object newVal = SimpleTypes.handleIfSimpleType(procVarVal,strValue);
      procVarVal = newVal;
      procVars.put(name, procVarVal);
    }
  }

  public void setStringValue(String fieldName, String strValue) {
    setLocalizedStringValue(fieldName,strValue);
  }
  
  public void setValue(String fieldName, Object value) {
    if (fieldName.equalsIgnoreCase(DEFAULT_FIELD)) {
      // Simple values go through string conversion, so the stored type follows the current value's
      // type, not the argument's. An empty model stores the value as given. A null value throws.
      if (SimpleTypes.isSimpleType(value.getClass()) && procVarVal != null) {
        setLocalizedStringValue(fieldName,value.toString());
      } else {
        procVarVal = value;
        procVars.put(name, value);
      }
    }
  }
  
  public Object toObject(Class targetClass) {
    return null;
  }

  /**
   * The clone shares the same map and value object, so its writes reach the same process variable.
   */
  public UifDataModel clone() {
    return new LiteSimpleDataModel(procVars,name,procVarVal);
  }
  
  private static class SimpleTypes {
    /**
     * Numeric targets parse through Double and then narrow, so "12.9" becomes 12 for a Long; text
     * that is not a number throws NumberFormatException, which is caught only for Character.
     */
    public static Object handleIfSimpleType(Object procVarVal, String strValue) {
      Object newVal = null;
      if (procVarVal instanceof Integer) {
        Double d = Double.valueOf(strValue);
        int intD = d.intValue();
        newVal = intD;
      } else if (procVarVal instanceof Short) {
        Double d = Double.valueOf(strValue);
        short shortD = d.shortValue();
        newVal = shortD;
      } else if (procVarVal instanceof Byte) {
        Double d = Double.valueOf(strValue);
        byte byteD = d.byteValue();
        newVal = byteD;
      } else if (procVarVal instanceof Character) {
        char charD;
        try {
          Double d = Double.valueOf(strValue);
          // A single character is kept, so "7" gives '7'; longer numeric text is narrowed through
          // byte, so "65" gives 'A'. Values above 127 wrap.
          charD = strValue.length() == 1 ? strValue.charAt(0) : (char)d.byteValue();
        } catch(NumberFormatException nfe) {
          charD = strValue.charAt(0);
        }
        newVal = charD;
      } else if (procVarVal instanceof Long) {
        Double d = Double.valueOf(strValue);
        long longD = d.longValue();
        newVal = longD;
      } else if (procVarVal instanceof Double) {
        Double d = Double.valueOf(strValue);
        double doubleD = d.doubleValue();
        newVal = doubleD;
      } else if (procVarVal instanceof Float) {
        Double d = Double.valueOf(strValue);
        float floatD = d.floatValue();
        newVal = floatD;
      } else if (procVarVal instanceof Boolean) {
        // Boolean.valueOf gives true only for "true" ignoring case, and false for anything else.
        newVal = Boolean.valueOf(strValue);
      } else if (procVarVal instanceof String) {
        newVal = String.valueOf(strValue);
      } else if (procVarVal instanceof Date) {
        // Uses the legacy Date.parse, which throws IllegalArgumentException on text it cannot
        // read.
        newVal = new Date(Date.parse(strValue));
      }
      return newVal;
    }
    
    /**
     * isAssignableFrom lets subclasses of listed types, such as those of Date, count as simple.
     */
    public static boolean isSimpleType (Class clzz) {
      for (Class iterC : simpleTypes) {
        if (iterC.isAssignableFrom(clzz)) { return true; }
      }
      return false;
    }
    
    private static Class[] simpleTypes = {
      int.class,
      double.class,
      float.class,
      short.class,
      byte.class,
      long.class,
      char.class,
      boolean.class,
      Date.class,
      String.class,
      Integer.class,
      Double.class,
      Float.class,
      Short.class,
      Byte.class,
      Long.class,
      Character.class,
      Boolean.class
    };
  }

  public UifDataset getDataset() {
    return dataset;
  }

  public String getName() {
    return name;
  }

  public UifDataModelBase getParent() {
    return parent;
  }

  /**
   * Walks up the parent chain using equals, so the result is true when dmBase is this model or any
   * ancestor.
   */
  public boolean isDescendantOf(UifDataModelBase dmBase) {
    if (dmBase == null) return false;
    if (dmBase.equals(this)) return true;
    if (getParent() == null) return false;
    return getParent().isDescendantOf(dmBase);
  }

  /**
   * Always reports disabled, and setEnabled does nothing.
   */
  public boolean isEnabled() {
    return false;
  }

  public void setEnabled(boolean bool) {
  }
  

  public void setMetadataInfo(String backendId, String metadataName) {
    this.backendId = backendId;
    this.metadataName = metadataName;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setParent(UifDataModelBase parentDm) {
    this.parent = parentDm;
    
  }

  public void setFieldTransient(String fieldName, boolean bIsTransient) {
  }

  
}
