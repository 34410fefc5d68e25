package mellano.bpm.forecast.ejb;

import mellano.epi.session.EpiSessionId;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.session.EpiStatelessSession;
import mellano.epi.session.InvalidSessionIdException;

import java.rmi.RemoteException;

/**
 * This interface provides end of estimation forecast functionality
 */
public interface Forecaster extends EpiStatelessSession
{
  /**
   * Get all process definitions
   * @param id    EPI Session ID
   * @return      XML describes all process definitions or erroe description
   */
  public String getAllProcs(EpiSessionId id)
    throws RemoteException, InvalidSessionIdException, EpiSessionNotActiveException, Exception;
  /**
   * Get process instances of given process definition
   * @param id        EPI Session ID
   * @param procObjid process definition object ID
   * @return          XML describes all process instances of given
   *                  process definition or error description
   */
  public String getProcInstsOfAProc(EpiSessionId id, String procObjid) 
    throws RemoteException, InvalidSessionIdException, EpiSessionNotActiveException, Exception;
  /**
   * Forecast process definition
   * @param id        EPI Session ID
   * @param procObjid object ID of process definition to forecast
   * @return          XML describes forecast tree or error description
   */
  public String forecastProc(EpiSessionId id, String procObjid) 
    throws RemoteException, InvalidSessionIdException, EpiSessionNotActiveException, Exception;
  /**
   * Forecast process instance
   * @param id            EPI Session ID
   * @param procInstObjid object ID of process instance to forecast
   * @return              XML describes forecast tree or error description
   */
  public String forecastProcInst(EpiSessionId id, String procInstObjid)
    throws RemoteException, InvalidSessionIdException, EpiSessionNotActiveException, Exception;
  /**
   * Override duration value
   * @param  id        EPI Session ID
   * @param  index     Index of XML of duration to override
   * @param  value     New duration value
   * @return           Indicates if value was overrided
   */
  public boolean override(EpiSessionId id, int index, String value) 
    throws RemoteException, InvalidSessionIdException, EpiSessionNotActiveException, Exception;
}
