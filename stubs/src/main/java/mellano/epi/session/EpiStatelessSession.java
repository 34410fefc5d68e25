/* Stand-in for the platform library (mellano.epi.session): remote view of a stateless bean that hands out EPI sessions. */
package mellano.epi.session;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of a stateless session bean whose business methods take an EPI session id:
 * createSession() opens a client session for the caller.
 */
public interface EpiStatelessSession extends EJBObject {

    EpiSessionId createSession() throws RemoteException, EpiSessionException;
}
