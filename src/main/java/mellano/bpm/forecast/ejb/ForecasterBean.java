package mellano.bpm.forecast.ejb;

import mellano.epi.datamanager.jdbc.TableNameReplacement;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.session.EpiStatelessSessionBean;
import mellano.epi.session.InvalidSessionIdException;

import java.rmi.RemoteException;

/**
 * EJB implementation of interface that provides end of estimation forecast 
 * functionality
 */
public class ForecasterBean extends EpiStatelessSessionBean 
{  
  static final long serialVersionUID = 1L;

  /**
   * The ejbCreate must not have any arguments.
   */
  public void ejbCreate() 
  {
  }

  /**
   * Get all process definitions
   * @param id    EPI Session ID
   * @return      XML describes all process definitions or erroe description
   */  
  public String getAllProcs(EpiSessionId id) 
    throws RemoteException, InvalidSessionIdException, EpiSessionNotActiveException, Exception
  {
    // Binds the caller's EPI session to this call; each business method pairs it with
    // unsetEpiSessionContext in its finally block so the bean is released even when the call
    // fails.
    setEpiSessionContext(id);
    // Only getAllProcs marks the session as non-expiring; the other methods reuse the session this
    // call has already set up.
    getEpiSessionContext().setExpires(false);

    try
    {
      // Table-name replacement is turned off before any query runs; every method here sets it the
      // same way, so a new method should do so too.
      TableNameReplacement.suppressReplacement(true);
      
      return EjbUtil.getAllProcs();
    }
    catch(Throwable t)
    {
      // Every Throwable, errors included, is caught and returned as its toString text, so callers
      // get a string in place of the XML rather than an exception.
      t.printStackTrace();
      return t.toString();
    }
    finally
    {
      // Runs on both the success and the failure path, keeping the set and unset calls paired.
      unsetEpiSessionContext();
    }
  }

  /**
   * Get process instances of given process definition
   * @param id        EPI Session ID
   * @param procObjid process definition object ID
   * @return          XML describes all process instances of given
   *                  process definition or error description
   */
  public String getProcInstsOfAProc(EpiSessionId id, String procObjid) 
    throws RemoteException, InvalidSessionIdException, EpiSessionNotActiveException, Exception
  {
    // This method does not call setExpires, unlike getAllProcs.
    setEpiSessionContext(id);
    
    try
    {
      TableNameReplacement.suppressReplacement(true);
      
      return EjbUtil.getProcInstsOfAProc(procObjid);
    }
    catch(Throwable t)
    {
      t.printStackTrace();
      // The error text comes back in the same string slot as the XML result.
      return t.toString();
    }
    finally
    {
      unsetEpiSessionContext();
    }
  }

  /**
   * Forecast process definition
   * @param id        EPI Session ID
   * @param procObjid object ID of process definition to forecast
   * @return          XML describes forecast tree or error description
   */
  public String forecastProc(EpiSessionId id, String procObjid) 
    throws RemoteException, InvalidSessionIdException, EpiSessionNotActiveException, Exception
  {
    setEpiSessionContext(id);

    try
    {
      TableNameReplacement.suppressReplacement(true);

      return EjbUtil.forecastProc(procObjid);
    }
    catch(Throwable t)
    {
      t.printStackTrace();
      // The error text comes back in the same string slot as the forecast XML.
      return t.toString();
    }
    finally
    {
      unsetEpiSessionContext();
    }
  }

  /**
   * Forecast process instance
   * @param id            EPI Session ID
   * @param procInstObjid object ID of process instance to forecast
   * @return              XML describes forecast tree or error description
   */
  public String forecastProcInst(EpiSessionId id, String procInstObjid) 
    throws RemoteException, InvalidSessionIdException, EpiSessionNotActiveException, Exception
  {
    setEpiSessionContext(id);

    try
    {
      TableNameReplacement.suppressReplacement(true);

      return EjbUtil.forecastProcInst(procInstObjid);
    }
    catch(Throwable t)
    {
      t.printStackTrace();
      // The error text comes back in the same string slot as the forecast XML.
      return t.toString();
    }
    finally
    {
      unsetEpiSessionContext();
    }
  }

  /**
   * Override duration value
   * @param  id        EPI Session ID
   * @param  index     Index of XML of duration to override
   * @param  value     New duration value
   * @return           Indicates if value was overrided
   */
  public boolean override(EpiSessionId id, int index, String value) 
    throws RemoteException, InvalidSessionIdException, EpiSessionNotActiveException, Exception
  {
    setEpiSessionContext(id);

    try
    {
      TableNameReplacement.suppressReplacement(true);

      return EjbUtil.override(index, value);
    }
    catch(Throwable t)
    {
      t.printStackTrace();
      // A failure reports false, so it cannot be told apart from a value that was simply not
      // overridden.
      return false;
    }
    finally
    {
      unsetEpiSessionContext();
    }
  }

}
