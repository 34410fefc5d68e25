/*
 * Bean describing one context object: its name, type, description, extra information, default
 * value as text, and read-only and required flags, with no validation or defaults beyond Java's.
 */
package mellano.bpm;

public class ContextObject {

  private String name;
  private String type;
  private String description;
  private String additionalInfo;
  /**
   * Exposed through getDefaultObjValue and setDefaultObjValue.
   */
  private String defaultValue;
  /**
   * Both flags start false until set.
   */
  private boolean readOnly;
  private boolean required;


  public ContextObject() {
  }
  public String getName() {
    return this.name;
  }
  public void setName(String newval) {
    this.name = newval;
  }
  public String getType() {
    return this.type;
  }
  public void setType(String newval) {
    this.type = newval;
  }
  public String getDescription() {
    return this.description;
  }
  public void setDescription(String newval) {
    this.description = newval;
  }
  public String getAdditionalInfo() {
    return this.additionalInfo;
  }
  public void setAdditionalInfo(String newval) {
    this.additionalInfo = newval;
  }
  public String getDefaultObjValue() {
    return this.defaultValue;
  }
  public void setDefaultObjValue(String newval) {
    this.defaultValue = newval;
  }
  public boolean isReadOnly() {
    return this.readOnly;
  }
  public void setReadOnly(boolean newval) {
    this.readOnly = newval;
  }
  public boolean isRequired() {
    return this.required;
  }
  public void setRequired(boolean newval) {
    this.required = newval;
  }
}
