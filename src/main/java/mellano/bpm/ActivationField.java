package mellano.bpm;

/**
 * A field of a step that holds the date at which an instance of the step may become available;
 * the step instance stays pending until that date is reached.
 */
public class ActivationField {

  /**
   * Shared empty array; being length zero it can be handed out without copying.
   */
  static ActivationField[] emptyActivationArrayCN = new ActivationField[0];

  private String name;

  /**
   * dataPath is public, so it can be set without setDataPath.
   */
  public String dataPath;

  public String getName() {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDataPath()
  {
    return dataPath;
  }

  public void setDataPath(String dataPath)
  {
    this.dataPath = dataPath;
  }

  public String toString()
  {
    // Unset fields print as null. getClass() gives a subclass its own name.
    return "{" + getClass().getName() + ": name=" + getName() + ", dataPath=" + getDataPath() + "}";
  }

}
