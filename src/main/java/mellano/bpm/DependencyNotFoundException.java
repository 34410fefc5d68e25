package mellano.bpm;

import mellano.epi.error.ApplicationException;

/**
 * Thrown when a dependency is not found.
 */
public class DependencyNotFoundException extends ApplicationException
{

  public DependencyNotFoundException(String dependencyId, Throwable e)
  {
    // The empty-string concatenation turns a null id into the text "null" instead of passing null
    // to the message lookup.
    super(Msg.def.get(406,"" + dependencyId), e);
    this.dependencyId = dependencyId;
  }

  public String getDependencyId()
  {
    return dependencyId;
  }

  /**
   * the dependency id: the id of the dependency that this error happens to
   */
  private String dependencyId;
  /**
   * Kept fixed so serialized instances stay compatible.
   */
  static final long serialVersionUID = -2856811939659541337L;

}
