/*
 * Mutable holder of creation settings whose defaults are a Dependency subclass, no id, finished
 * and available statuses, and no check.
 */
package mellano.bpm;

public class DependencyCreateInfo
{
  public Class dependencySubclass = Dependency.class;
  public String id = null;
  public StepInstStatus prereqStatus = StepInstStatus.finishedCN;
  public StepInstStatus dependentStatus = StepInstStatus.availableCN;
  public DependencyCheck validation = DependencyCheck.noneCN;
}
