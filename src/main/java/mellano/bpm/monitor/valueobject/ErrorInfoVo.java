/*
 * Bundles an ErrorDetailsVo with two raw Lists, the tree nodes leading to an error and an error
 * path, as one serializable value.
 */
package mellano.bpm.monitor.valueobject;

import java.io.Serializable;
import java.util.List;

public class ErrorInfoVo
  implements Serializable {
  static final long serialVersionUID = 1L;

  private List treeNodesToError = null;
  private List errorPath = null;
  private ErrorDetailsVo errInfo = null;

  /**
   * errInfo comes first in the arguments. The Lists are untyped and stored as given, so the caller
   * decides their element types.
   */
  public ErrorInfoVo(ErrorDetailsVo errInfo, List treeNodesToError, List errorPath) {
    this.treeNodesToError = treeNodesToError;
    this.errInfo = errInfo;
    this.errorPath = errorPath;
  }

  public List getTreeNodesToError() {
	return treeNodesToError;
  }

  public ErrorDetailsVo getErrInfo() {
    return errInfo;
  }

  public List getErrorPath() {
    return errorPath;
  }

}
