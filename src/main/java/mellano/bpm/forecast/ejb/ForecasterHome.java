package mellano.bpm.forecast.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for EJB implementation of interface that provides 
 * end of estimation forecast functionality
 */
public interface ForecasterHome extends EJBHome
{
  /**
   * Create remote object
   * @return - remote object
   */
  public Forecaster create() throws CreateException, RemoteException;
}
