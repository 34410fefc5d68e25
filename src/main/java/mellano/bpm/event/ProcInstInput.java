/*
 * Carries the identity of a process instance (id, process name, version and activation date) as a
 * serializable input whose parent and root instances are themselves ProcInstInput objects, so one
 * record can nest its super process and its root. Fields are reached either through the typed
 * getters and setters or by string key through getValue and setValue. Both switch on indexOf(key),
 * and their case numbers follow the positions in KEYS, which keys() returns.
 */
package mellano.bpm.event;

import java.io.Serializable;
import java.util.Date;

/**
 * Processinstance is a parent, and may include super process instance and root.
 */
public class ProcInstInput extends BpmInput
{
  /**
   * Fixes the serialized class identity, so changing it makes previously serialized instances fail
   * to deserialize.
   */
  private static final long serialVersionUID = -7030989915852245284L;
	
  // Top levels keys
  public static final String KEY = "procInstInput";
  public static final String PARENT_KEY = "parentProcInstInput";
  public static final String ROOT_KEY = "rootProcInstInput";
  
  // Process Instance fields
  public static final String PROC_INST_ID = "procInstId";
  public static final String PROC_NAME = "procName";
  public static final String PROC_VERSION = "procVersion";
  public static final String PROC_INST_ACTIVATION_DATE = "procInstActivationDate";
  
  // Parent Instance fields
  public static final String PARENT_PROC_INST = "parentProcInst";
  public static final String ROOT_PROC_INST = "rootProcInst";

  // SuperpProcess Instance fields in a subprocess instance
  public static final String PARENT_PROC_INST_ID = "parentProcInstId";
  /**
   * Like PARENT_PROC_INST_ID above, this name and the parent and root field names below are not in
   * KEYS, so they are not among the six keys that getValue and setValue serve.
   */
  public static final String PARENT_PROC_NAME = "parentProcName";
  public static final String PARENT_PROC_VERSION = "parentProcVersion";
  public static final String PARENT_PROC_INST_ACTIVATION_DATE = "parentProcInstActivationDate";
  
  // Root Process Instance fields
  public static final String ROOT_PROC_INST_ID = "rootProcInstId";
  public static final String ROOT_PROC_NAME = "rootProcName";
  public static final String ROOT_PROC_VERSION = "rootProcVersion";
  public static final String ROOT_PROC_INST_ACTIVATION_DATE = "rootProcInstActivationDate";
  
  // Other constants
  public static final String PROC_INST = "ProcInst";
  
  // Class definition
  private static final String[] KEYS;

  static {
    // The position in this array is the case number in getValue and setValue. For example,
    // PROC_VERSION at index 2 maps to case 2 and the procVersion field. A new key must be appended
    // here and given a case in both switches.
    KEYS = new String[] {
		  PROC_INST_ID,
		  PROC_NAME,
		  PROC_VERSION,
		  PROC_INST_ACTIVATION_DATE,
		  PARENT_PROC_INST,
		  ROOT_PROC_INST
    };   
  }

  /**
   * Default constructor.
   */
  public ProcInstInput() {
  }

  // Attributes
  private String procInstId;
  private String procName;
  private String procVersion;
  private Date procInstActivationDate;
  /**
   * Parent and root are nested inputs of the same type, so the setters link whole records rather
   * than copying ids.
   */
  private ProcInstInput parentProcInst;
  private ProcInstInput rootProcInst;
  
  public String getProcInstId() {
    return this.procInstId;
  }

  public void setProcInstId(String procInstId) {
    this.procInstId = procInstId;
  }

  public String getProcName() {
    return this.procName;
  }

  public void setProcName(String procName) {
    this.procName = procName;
  }

  public String getProcVersion() {
    return this.procVersion;
  }

  public void setProcVersion(String procVersion) {
    this.procVersion = procVersion;
  }

  public Date getProcInstActivationDate() {
    return this.procInstActivationDate;
  }

  public void setProcInstActivationDate(Date procInstActivationDate) {
    this.procInstActivationDate = procInstActivationDate;
  }

  public ProcInstInput getParentProcInst() {
    return this.parentProcInst;
  }

  public void setParentProcInst(ProcInstInput parentProcInst) {
    this.parentProcInst = parentProcInst;
  }

  public ProcInstInput getRootProcInst() {
    return this.rootProcInst;
  }

  public void setRootProcInst(ProcInstInput rootProcInst) {
    this.rootProcInst = rootProcInst;
  }

  public Serializable getValue(String key) {

	// A key that matches none of the six cases falls through to return null, so an unknown key
	// looks the same as an unset field.
	switch (indexOf(key)) {
    	case 0 : return this.procInstId;
        case 1: return this.procName;
        case 2: return this.procVersion;
        case 3: return this.procInstActivationDate;
        case 4: return this.parentProcInst;
        case 5: return this.rootProcInst;
    }

    return null;
  }

  @Override
  public void setValue(String key, Serializable value)
  {
    // Each case assigns its own field and returns; a key not listed reaches the throw.
    switch (indexOf(key)) {
      // A value of the wrong type for the field throws ClassCastException.
      case 0 : this.procInstId = (String)value; return;
      case 1: this.procName = (String) value; return;
      case 2: this.procVersion = (String)value; return;
      case 3: this.procInstActivationDate = (Date)value; return;
      case 4: this.parentProcInst = (ProcInstInput)value; return;
      case 5: this.rootProcInst = (ProcInstInput)value; return;
    }
    throw new UnsupportedOperationException();
  }
  
  /**
   * Returns the shared static array itself, so its order defines the key indices for every
   * instance.
   */
  protected String[] keys()
  {
    return KEYS;
  }

  }
