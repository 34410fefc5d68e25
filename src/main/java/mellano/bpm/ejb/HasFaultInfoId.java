/*
 * Lets input objects carry a fault info id through one getter and setter pair.
 */
package mellano.bpm.ejb;

public interface HasFaultInfoId
{
  public static final String fakeFaultInfoIdCN = "@fake";
  
  public void setFaultInfoId(String faultInfoId);

  public String getFaultInfoId();
}
