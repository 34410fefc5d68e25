/*
 * Holds a named field with a data path and an optional expression, plus accessors and a debug
 * toString.
 */
package mellano.bpm;

public class DependentField {

  static DependentField[] emptyDependentArrayCN = new DependentField[0];

  private String name;

  public String dataPath;

  public String expr;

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

  public String getExpr()
  {
    return expr;
  }

  public void setExpr(String expr)
  {
    // An empty expression is stored as null so readers only need a null test; e.g. setExpr("")
    // leaves expr null.
    if ("".equals(expr))
    {
      expr = null;
    }
    this.expr = expr;
  }

  public String toString()
  {
    return "{" + getClass().getName() + ": name=" + getName() + ", dataPath=" + getDataPath() + ", expr=" + getExpr() + "}";
  }

}
