/*
 * Tracks one workability holder per process instance id on this node, so that root status changes
 * reach every live holder. Entries are weak, so holders that nothing else references can be
 * garbage collected. getOrCreateHolder caches the holder on the ProcInst.
 * cancelCloseResumeOrSuspend sends a StatusRunnable to every node, and its run calls update on the
 * keeper that init registered with StatusKeeperFactory.
 */
package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.jms.RunMsg;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.management.BootstrapFactory;
import mellano.epi.management.ManagementException;
import mellano.epi.session.SessionManagerFactory;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class StatusKeeper {

  private static final Log log = LogManagerCls.findLog(StatusKeeper.class);

  /**
   * Keyed by id string, with each value a WeakReference to a holder, so an entry or its referent
   * may disappear after collection; every access locks this map.
   */
  private Map liveProcInsts = new WeakHashMap();

  /**
   * Registers the single instance; a second call throws because the factory refuses to replace a
   * keeper that is already set.
   */
  static void init() throws SingletonAlreadySetException {
    final StatusKeeper sk = new StatusKeeper();
    StatusKeeperFactory.set(sk);
  }

  /**
   * A holder already attached to procInst is returned without locking the map. Otherwise a live
   * holder stored under the same id is reused, so two ProcInst objects with one id share a holder.
   */
  public synchronized ProcInstWorkabilityHolder getOrCreateHolder(
      ProcInst procInst) {
    //Must avoid synch'ing liveProcInsts if at all possible!
    ProcInstWorkabilityHolder pHolder = procInst.getWorkabilityHolder();
    if (pHolder != null)
      return pHolder;

    final String pId = procInst.getId();
    //Now go into synch'd mode
    synchronized (liveProcInsts) {
      final WeakReference ref = (WeakReference) liveProcInsts.get(pId);
      if (ref == null)
        pHolder = createHolder(pId);
      else {
        pHolder = (ProcInstWorkabilityHolder) ref.get();
        // The entry survived but its holder was collected, so a fresh holder replaces it.
        if (pHolder == null)
          pHolder = createHolder(pId);
      }
    }
    procInst.setWorkabilityHolder(pHolder);
    return pHolder;
  }

  private ProcInstWorkabilityHolder createHolder(String pId) {
    final String idCpy = new String(pId);
    final ProcInstWorkabilityHolder pHolder = new ProcInstWorkabilityHolder();
    pHolder.setId(idCpy);
    // A holder created during a graceful shutdown starts suspended, matching what
    // updateRootStatusesForShutdown applied to the holders already present.
    if (SessionManagerFactory.isSet() && SessionManagerFactory.get().isGracefulShutdown())
        pHolder.setRootStatus(RootProcInstStatus.suspendedCN);
    liveProcInsts.put(idCpy, new WeakReference(pHolder));
    return pHolder;
  }

  /**
   * Broadcasts this instance's current root status, by id, to all nodes; a ManagementException is
   * logged with message 265 and not rethrown.
   */
  protected void cancelCloseResumeOrSuspend(ProcInst procInst) {
    try {
      BootstrapFactory.get().getAgent().invokeRunnableOnAllNodes(
          new StatusRunnable(procInst.getId(), procInst.getRootStatusIntern()));
    } catch (ManagementException e) {
      log.error(
          Msg.def
              .get(
                  265,
                  procInst.getRootStatusIntern().toString(),
                  procInst.toString(), e.getMessage()), e);
    }
  }

  /**
   * Holds the map lock for the whole loop, so no other thread can add a holder while every
   * reachable one is marked suspended.
   */
  public void updateRootStatusesForShutdown() {
    WeakReference ref = null;
    ProcInstWorkabilityHolder wh = null;
    synchronized (liveProcInsts) {
      final Collection values = liveProcInsts.values();
      for (Iterator piIter = values.iterator(); piIter.hasNext();) {
        ref = (WeakReference) piIter.next();
        if (ref != null) {
          wh = (ProcInstWorkabilityHolder) ref.get();
          // the holder may already have been garbage collected
          if (wh == null)
            continue;
          if (log.canLogDebug())
            log.debug(getClass().getName()
                + ".update() changing root status to "
                + RootProcInstStatus.suspendedCN.toString()
                + " for root ProcInst whose Id is " + wh.getId());
          wh.setRootStatus(RootProcInstStatus.suspendedCN);
        }
      }
    }
  }

  /**
   * Only the lookup holds the lock. An unknown id or a collected holder is ignored, so nodes
   * without that instance do nothing.
   */
  public void update(String rootId, RootProcInstStatus status) {
    WeakReference ref = null;
    ProcInstWorkabilityHolder wh = null;
    synchronized (liveProcInsts) {
      ref = (WeakReference) liveProcInsts.get(rootId);
    }
    if (ref == null)
      return;
    if (log.canLogDebug())
      log.debug(getClass().getName() + ".update() changing root status to "
          + status.toString() + " for root ProcInst whose Id is " + rootId);

    wh = (ProcInstWorkabilityHolder) ref.get();
    if (wh != null)
      wh.setRootStatus(status);
  }

  /**
   * Carries an id and status to each node; run uses that node's factory singleton, which throws if
   * init has not run there.
   */
  static class StatusRunnable extends RunMsg {

    static final long serialVersionUID = 1L;

    String rootProcId;
    RootProcInstStatus rootStatus;

    StatusRunnable(String id, RootProcInstStatus status) {
      rootProcId = id;
      rootStatus = status;
    }

    public void run() {
      StatusKeeperFactory.get().update(rootProcId, rootStatus);
    }
  }
}
