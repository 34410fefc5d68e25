/*
 * Describes one business process as a serializable value: its name, category, focus kind, focus
 * type and a reference-process flag. AdHocControlVo holds an array of these, and each field is set
 * once in the constructor and then only read.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.FocusKind;

import java.io.Serializable;

/**
 * This class contains all the information of a BusinessProcessVo value object.
 * 
 * 
 */
public class BusinessProcessVo implements Serializable {
  private static final long serialVersionUID = 1L;
  private String name;
  private String category;
  private FocusKind focusKind;
  private String focusType;
  private boolean isReferenceProcess;

  
  /**
   * Constructor 
   */
  public BusinessProcessVo(String name, String category, FocusKind focusKind,
      String focusType, boolean isReferenceProcess)
  {
    // Arguments are stored without checks, so null strings or a null FocusKind pass straight
    // through to the getters.
    this.name = name;
    this.category = category;
    this.focusKind = focusKind;
    this.focusType = focusType;
    this.isReferenceProcess = isReferenceProcess;
  }


  // ---------------------------------------------------------------------------
  /**
   * Get accessors
   */
  public String getName()
  {
    return name;
  }

  public String getCategory()
  {
    return category;
  }

  public FocusKind getFocusKind()
  {
    return focusKind;
  }

  public String getFocusType()
  {
    return focusType;
  }

  public boolean isReferenceProcess()
  {
    return isReferenceProcess;
  }
}
