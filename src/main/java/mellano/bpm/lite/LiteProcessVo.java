package mellano.bpm.lite;

import mellano.bpm.FocusKind;
import mellano.bpm.ProcessStatus;
import mellano.bpm.StepCategory;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Value object for a lite process definition. Policy objects are transient and rebuilt lazily from
 * their class names after deserialization.
 */
public class LiteProcessVo implements LiteProcessInfo, Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Shared default policies, created from an instance's class name and reused by every later
   * instance that has no policy of its own and names the same class; one naming another class
   * replaces them. The lazy init is not synchronized.
   */
  private static Object s_defHistPolicy;
  private static Object s_defScorePolicy;

  // declare LiteProcess fields
  private String m_name;
  private String m_baseName;
  private String m_objid;
  private String m_description = "";
  private int m_deployCount;
  private String m_version;
  private String[] m_validTesters;
  private String m_category;
  private ProcessStatus m_status;
  private FocusKind m_focusKind;
  private String m_focusType;
  private LiteStepInfo[] m_steps = LiteStepInfo.EMPTY_ARRAY;
  private String m_histPolicyClassName = "mellano.bpm.lite.definitionhistory.DefinitionLiteHistoryPolicy";
  private String m_scorePolicyClassName = "mellano.bpm.lite.floatscore.FloatRootScorePolicy";
  /**
   * Transient, so after deserialization this is null and getHistoryPolicy falls back to the shared
   * default.
   */
  private transient Object m_histPolicy;
  private transient Object m_scorePolicy;
  private String m_WindowName;
  private StepCategory[] m_stepCategories = StepCategory.EMPTY_ARRAY;

  /**
   * Reflectively instantiates the history policy class through its public no-arg constructor. Any
   * failure is printed and yields null, which getHistoryPolicy then caches as the default, so it
   * retries on the next call.
   */
  private Object makeHistoryPolicy() {
    try {
      Class cls = Class.forName(m_histPolicyClassName);
      return cls.newInstance();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Same as makeHistoryPolicy, for the score policy class.
   */
  private Object makeScorePolicy() {
    try {
      Class cls = Class.forName(m_scorePolicyClassName);
      return cls.newInstance();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * @return int - return the deploy Count
   */
  public int getDeployCount() {
    return m_deployCount;
  }

  /**
   * @return String - return the zero-padded, sortable version
   */
  public String getSortableVersion() {
    // Throws NullPointerException when no version has been set.
    return convertToSortableVersion(getVersion());
  }

  /**
   * @return String - return the version
   */
  public String getVersion() {
    return m_version;
  }

  /**
   * @param int - set the deploy count
   */
  public void setDeployCount(int deployCount) {
    m_deployCount = deployCount;
  }

  /**
   * @param String - set the version
   */
  public void setVersion(String version) {
    m_version = version;
  }

  /**
   * @return String[] - return Valid Testers
   */
  public String[] getValidTesters() {
    return m_validTesters;
  }

  /**
   * @param String[] - set the valid testers
   */
  public void setValidTesters(String[] validTesters) {
    // Sorts the caller's array in place and keeps that array without copying, so later changes by
    // the caller show through. A null array throws.
    Arrays.sort(validTesters);
    m_validTesters = validTesters;
  }

  /**
   * @return String - return the category
   */
  public String getCategory() {
    return m_category;
  }

  /**
   * @param String - set the category
   */
  public void setCategory(String category) {
    m_category = category;
  }

  /**
   * @return mellano.bpm.ProcessStatus - return the status of process
   */
  public ProcessStatus getStatus() {
    return m_status;
  }

  /**
   * @param mellano.bpm.ProcessStatus
   *          - set the status of process
   */
  public void setStatus(ProcessStatus ps) {
    m_status = ps;
  }

  /**
   * @param litesteps
   */
  public void setLiteStepsInfo(LiteStepInfo[] litesteps) {
    // Null is normalized to the shared empty array so callers never need a null check.
    m_steps = (litesteps != null) ? litesteps : LiteStepInfo.EMPTY_ARRAY;

  }

  /**
   * @return an array of {@link LiteStepInfo} objects.
   */
  public LiteStepInfo[] getLiteStepsInfo() {
    return m_steps;
  }

  /**
   * @return String - return the objid of process
   */
  public String getObjid() {
    return m_objid;
  }

  /**
   * @param String
   *          - set the objid of process
   */
  public void setObjid(String objid) {
    m_objid = objid;
  }

  /**
   * @return String - return the name of process
   */
  public String getName() {
    return m_name;
  }

  /**
   * @param String
   *          - set the name of process
   */
  public void setName(String name) {
    m_name = name;
  }

  /**
   * @return the base name
   */
  public String getBaseName() {
    return m_baseName;
  }

  /**
   * @param baseName The base name to set.
   */
  public void setBaseName(String baseName) {
    m_baseName = baseName;
  }

  /**
   * @return String - return the description of this VO (ex: LiteProcess)
   */
  public String getDescription() {
    return m_description;
  }

  /**
   * @param description
   *          The description to set.
   */
  public void setDescription(String description) {
    m_description = description;
  }

  /**
   * @return Returns the focusKind.
   */
  public FocusKind getFocusKind() {
    return m_focusKind;
  }

  /**
   * @param focusKind
   *          The focusKind to set.
   */
  public void setFocusKind(FocusKind focusKind) {
    m_focusKind = focusKind;
  }

  /**
   * @return Returns the focusType.
   */
  public String getFocusType() {
    return m_focusType;
  }

  /**
   * @param focusType
   *          The focusType to set.
   */
  public void setFocusType(String focusType) {
    m_focusType = focusType;
  }

  /**
   * Converts a version string into a sortable version string. This is done by
   * zero-padding the numbers in the version string.
   * 
   * @param shortVersion The short version string.
   */
  private String convertToSortableVersion(String shortVersion) {
    StringBuffer sortableVer = new StringBuffer();
    // split drops trailing empty pieces, so "1.2." gives "0001.0002". An empty version gives one
    // empty piece, "0000".
    String[] pieces = shortVersion.split("\\.");
    int num = pieces.length;

    for (int i = 0; i < num; i++) {
      appendWithMinWidth(sortableVer, pieces[i], 4, '0');

      if (i < num - 1) {
        sortableVer.append('.');
      }
    }

    return sortableVer.toString();
  }

  /**
   * Appends the given padding character to the given string buffer a number of
   * times to meet the given minimum width.
   * 
   * @param buf The string buffer.
   * @param s The string to append.
   * @param minWidth The minimum width.
   * @param padChar The padding character.
   */
  private void appendWithMinWidth(StringBuffer buf, String s, int minWidth,
                                  char padChar) {
    // Clamped at zero so a string already at or beyond minWidth is appended without padding.
    int numToPad = Math.max(minWidth - s.length(), 0);

    for (int i = 0; i < numToPad; i++) {
      buf.append(padChar);
    }

    buf.append(s);
  }

  /**
   * @return the history policy for the process.
   */
  public Object getHistoryPolicy() {
    // The first call adopts the shared default, made anew from this instance's class name when it
    // is of another class, so instances without an explicit policy share one policy object.
    if (m_histPolicy == null) {
      if (s_defHistPolicy == null || !s_defHistPolicy.getClass().getName().equals(m_histPolicyClassName)) {
        s_defHistPolicy = makeHistoryPolicy();
      }

      m_histPolicy = s_defHistPolicy;
    }

    return m_histPolicy;
  }

  /**
   * @param policy The process history policy.
   */
  public void setHistoryPolicy(Object policy) {
    m_histPolicy = policy;
  }

  /**
   * @return the score policy for the process.
   */
  public Object getScorePolicy() {
    // Same lazy shared-default logic as getHistoryPolicy, for the score policy.
    if (m_scorePolicy == null) {
      if (s_defScorePolicy == null || !s_defScorePolicy.getClass().getName().equals(m_scorePolicyClassName)) {
        s_defScorePolicy = makeScorePolicy();
      }

      m_scorePolicy = s_defScorePolicy;
    }

    return m_scorePolicy;
  }

  /**
   * @param policy The process score policy.
   */
  public void setScorePolicy(Object policy) {
    m_scorePolicy = policy;
  }

  /**
   * @return Returns the histPolicyClassName.
   */
  public String getHistPolicyClassName() {
    return m_histPolicyClassName;
  }

  /**
   * @param histPolicyClassName The histPolicyClassName to set.
   */
  public void setHistPolicyClassName(String histPolicyClassName) {
    m_histPolicyClassName = histPolicyClassName;
  }

  /**
   * @return Returns the scorePolicyClassName.
   */
  public String getScorePolicyClassName() {
    return m_scorePolicyClassName;
  }

  /**
   * @param scorePolicyClassName The scorePolicyClassName to set.
   */
  public void setScorePolicyClassName(String scorePolicyClassName) {
    m_scorePolicyClassName = scorePolicyClassName;
  }

  /**
   * @return Returns the WindowName.
   */
  public String getWindowName() {
    return m_WindowName;
  }

  /**
   * @param windowName The WindowName to set.
   */
  public void setWindowName(String windowName) {
    m_WindowName = windowName;
  }

  /**
   * {@inheritDoc}
   */
  public StepCategory getNamedStepCategory(String name) {
    for (int i = 0; i < m_stepCategories.length; i++) {
      // Returns the first category whose name matches. A null name matches nothing, but a category
      // with a null name throws.
      if (m_stepCategories[i].getName().equals(name)) {
        return m_stepCategories[i];
      }
    }

    return null;
  }

  /**
   * @return an array of all defined step categories for this proc def.
   */
  public StepCategory[] getStepCategories() {
    // Returns a copy so callers cannot reorder or replace the stored categories. The elements
    // themselves are shared.
    return (StepCategory[]) m_stepCategories.clone();
  }

  /**
   * @param cats
   */
  public void setStepCategories(StepCategory[] cats) {
    if (cats == null) {
      m_stepCategories = StepCategory.EMPTY_ARRAY;
    } else {
      // Stores a defensive copy of the array; null becomes the empty array.
      m_stepCategories = (StepCategory[]) cats.clone();
    }
  }

  /**
   * Return the string format of this VO
   */
  public String toString() {
    return "LiteProcessVO::" + "Lite-Process-Name: "
        + m_name
        + " Version: " + m_version
        + " DeployCount: " + m_deployCount
        + " Description: " + m_description;
  }
}
