/*
 * Keeps a persistent rendezvous: a group of StepInsts that wait on one another, with a count of
 * members that have not yet reached it and, for a marching rendezvous, a count of members not yet
 * finished. addStepInstsIntern and removeStepInstsIntern keep both sides of the link, the
 * RendStepInst records and the counts in step; a removal that leaves nothing outstanding makes the
 * members available. isStepInstTransitivelyReady and isTransitivelyReady call each other across
 * rendezvous and StepInsts, using visited lists to stop cycles and locking under a pre-locked
 * object. stepInstFinished regroups next StepInsts for marching rendezvous and cascade-finishes
 * members of delegating ones. Concrete subclasses supply the stored attributes through the
 * abstract accessors.
 */
package mellano.bpm;

import mellano.bpm.event.AvailableReason;
import mellano.bpm.event.CaseBeginEvent;
import mellano.bpm.event.DelegateFinishedEvent;
import mellano.bpm.event.MarchRendezSplitAdvisedEvent;
import mellano.bpm.event.ProcInstIsActiveEvent;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.EpiRemovedFeatureException;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Persistent;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.TypedList;
import mellano.epi.util.TypedSet;
import mellano.epi.util.params.BooleanHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Rendezvous implements Persistent, BpmLockable, HasId {

   /**
    * Registered classes indexed by rank; the classes actually instantiated are expected to be
    * direct subclasses of an entry here, as create's assert and getClassRank show.
    */
   private static Class[] subclassAr = null;

   /**
    * Must run before getClass, getClassRank or create's assert, since each reads the array without
    * guarding against it never having been set.
    */
   static void setSubclassAr(Class[] parsubclassAr) {subclassAr = parsubclassAr;}
   static Class[] getSubclassAr() { return subclassAr; }

   /** Reports use of the removed Rendezvous feature. */
   static void removed() {EpiRemovedFeatureException.complain("Rendezvous", "Rndzvs");}

   /**
    * Returns the class at rank; a rank at or past the array end, or a null slot, ends in
    * EpiIllegalStateException whose message lists the whole array.
    */
   public static Class getClass(int rank) {
      Class retval = null;
      if ( rank < subclassAr.length) retval = subclassAr[rank];
      if ( retval == null) {
         String m = Msg.def.get(347, ""+rank, Dependency.classArrayToString(subclassAr));
         throw new EpiIllegalStateException(m);
      }
      return retval;
   }
   static int getClassRank(Class cls) {
      // The superclass is looked up because runtime instances are subclasses of the registered
      // classes; the rank is that superclass's index.
      cls = cls.getSuperclass();
      int retval = ArrayUtil.indexOf(subclassAr, cls);
      if ( retval < 0) throw new EpiIllegalArgumentException(Msg.def.get(600, cls.getName()));
      return retval;
   }

   /**
    * Packs the arguments into a RendezvousCreateInfo and hands it to create; a null id makes
    * create generate one.
    */
   public static Rendezvous createUtil(Class rendezvousSubclass, String id,
                                       DelegationType delegationType, MarchingType marchingType)
           throws BpmOpFailedException {
removed();
      RendezvousCreateInfo renInfo = new RendezvousCreateInfo();
      renInfo.rendezvousSubclass = rendezvousSubclass;
      renInfo.id = id;
      renInfo.delegationType = delegationType;
      renInfo.marchingType = marchingType;
      return create(renInfo);
   }

   public static Rendezvous create(RendezvousCreateInfo renInfo)
      throws BpmOpFailedException {
      trcBef("create", null, renInfo);
removed();

      // Rendezvous must be allowed by the lock policy before anything else is checked or created.
      if ( ! LockPolicy.sgl.isRendezvousValid()) {
         throw new EpiIllegalStateException(Msg.def.get(601));
      }

      // Subclass, delegation type and marching type are all required; the first null found raises
      // EpiIllegalArgumentException naming that field, and nothing is created.
      if ( renInfo.rendezvousSubclass == null) {
         throw new EpiIllegalArgumentException(Msg.def.get(552, "RendezvousCreateInfo.rendezvousSubclass"));
      }
      if ( renInfo.delegationType == null) {
         throw new EpiIllegalArgumentException(Msg.def.get(552, "RendezvousCreateInfo.delegationType"));
      }
      if ( renInfo.marchingType == null) {
         throw new EpiIllegalArgumentException(Msg.def.get(552, "RendezvousCreateInfo.marchingType"));
      }


      // handle id
      IdGenerator idGen = null;
      // idGen stays null when the caller supplied an id, so checkId can tell a generated id from a
      // supplied one.
      if ( renInfo.id == null) {
         idGen = IdGeneratorFactory.get();
         renInfo.id = idGen.getRendezvousId();
      }
      ProcInstElem.checkId(renInfo.id, idGen);

      Rendezvous rendezvous;
      try {
         // create Rendezvous

         Rendezvous retval = (Rendezvous)DataManagerFactory.get().create(renInfo.rendezvousSubclass, renInfo.id);
         // The data manager returns an instance of a subclass of the requested class; its
         // superclass must be one of the registered classes.
         assert ArrayUtil.indexOf(subclassAr, retval.getClass().getSuperclass()) >= 0
                 : Msg.def.get(349, retval.getClass().getName(), Rendezvous.class.getName());
         // The two enums are reduced to booleans: delegatingCN gives true, any other value false;
         // likewise marchingCN for marching.
         retval.setDelegating(renInfo.delegationType == DelegationType.delegatingCN);
         retval.setMarching(renInfo.marchingType == MarchingType.marchingCN);
         // A new rendezvous starts with no members and both counts at zero; init runs only after
         // these attributes are set.
         retval.setStepInstsAtr(Collections.EMPTY_LIST);
         retval.setNumOutstanding(0);
         retval.setNumUnfinished(0);
         retval.init();
         rendezvous = retval;

      }
      catch(DataManagerException e) {
         // A storage failure is reported as BpmOpFailedException carrying the id, which may be the
         // generated one.
         throw ExceptionFactory.createBpmOpFailed(Msg.def.get(397), e, renInfo.id);
      }

      trcAftNoException("create", rendezvous);
      return rendezvous;
   }

   /**
    * Uses Rendezvous.class itself as the subclass to create.
    */
   public static Rendezvous create(String id, DelegationType delegationType,
                                                   MarchingType marchingType)
           throws BpmOpFailedException {
removed();
      return createUtil(Rendezvous.class, id, delegationType, marchingType);
   }

   /**
    * Return the Rendezvous with the given id.
    * Throws RendezvousNotFoundException if it cannot be read or does not exist.
    */ 
   static Rendezvous getRendezvous(String rendezvousId) throws RendezvousNotFoundException {
      Rendezvous retval;
      try {
         retval = (Rendezvous)DataManagerFactory.get().queryByPrimaryKey(Rendezvous.class, rendezvousId);
      } 
      catch(DataManagerException e) {
         throw new RendezvousNotFoundException(rendezvousId, e);
      }
      // A null query result and a storage failure both become RendezvousNotFoundException; only
      // the storage case carries a cause.
      if ( retval == null) throw new RendezvousNotFoundException(rendezvousId, null);
      return retval;
   }

   /**
    * Makes a new, empty marching rendezvous of the same runtime class and delegation kind with a
    * generated id; members are not copied, so callers add them with addStepInstsIntern.
    */
   protected Rendezvous copyForMarch() throws BpmOpFailedException {
      trcBef("copyForMarch", this);
      assert checkIsLocked();

      DelegationType delType = isDelegating() ? DelegationType.delegatingCN : DelegationType.nonDelegatingCN;
      Rendezvous rendezvous = createUtil(getClass(), null, delType, MarchingType.marchingCN);

      trcAftNoException("copyForMarch", rendezvous);
      return rendezvous;
   }




   public abstract String getId();
   protected abstract void setId(String parid) throws ReadOnlyAttributeException;

   /**
    * Add a StepInst to this Rendezvous.
    * Must be called with this Rendezvous and stepInst locked.
    * stepInst Add this StepInst.
    * parDoCreateRendSi If true also creates a RendStepInst that
                         associates this rend with stepInst.
    * RETURN True iff stepInst not previously associated with this Rendezvous.
    */
   boolean addStepInstsIntern(StepInst stepInst, boolean parDoCreateRendSi)
      throws BpmOpFailedException {
      trcBef("addStepInstsIntern", this, stepInst, parDoCreateRendSi);
      assert checkIsLocked();
      assert stepInst.checkIsLocked();

      boolean isMarching = isMarching();
      // The StepInst's marching flag is set whenever this rendezvous is marching, whether or not
      // the StepInst is already a member.
      if ( isMarching) stepInst.setHasMarchingRend(true);
      
      // Transient StepInsts cannot be members.
      if ( stepInst.isTransient()) {
         throw new EpiIllegalArgumentException(Msg.def.get(528, stepInst.toString()));
      }
      
      // A StepInst may belong to only one delegating rendezvous: if this one delegates and any
      // rendezvous already linked to the StepInst delegates, including this one, the add is
      // refused.
      if ( isDelegating() && stepInst.getHasRendezvous()) {
         List rends = stepInst.getRendezvous();
         int numR = rends.size();
         for (int r=0; r < numR; r++) {
            Rendezvous rend = (Rendezvous)rends.get(r);
            if ( rend.isDelegating()) {
               throw new EpiIllegalArgumentException(Msg.def.get(565, stepInst.toString(), toString(), rend.toString()));
            }
         }
      }
      
      // checked before any association is changed
      if ( stepInst.getStatusIntern() == StepInstStatus.availableCN) {
         throw new EpiIllegalArgumentException(Msg.def.get(622, stepInst.getId(), stepInst.getStatusIntern().toString()));
      }

      // associate with stepInst
      boolean retval = !getStepInstsAtr().contains(stepInst);
      if ( retval) {
         addStepInstsAtr(stepInst);
         // A new member counts as outstanding until it reaches the rendezvous (stepInstIsPreRendez
         // takes it off again); the unfinished count is kept only for marching rendezvous.
         setNumOutstanding(getNumOutstanding() + 1);
         if ( isMarching) setNumUnfinished(getNumUnfinished() + 1);

         // The reverse link is added so the StepInst also lists this rendezvous;
         // remRendFromStepInst asserts that both sides agree.
         stepInst.addRendezvousAtr(this);
         if ( !stepInst.getHasRendezvous()) stepInst.setHasRendezvous(true);

         // create RendezvousStepInst
         if ( parDoCreateRendSi) {
            // The RendStepInst record for this pair is created only when asked; a storage failure
            // becomes BpmOpFailedException.
            try { RendStepInst.create(this, stepInst); }
            catch (DataManagerException e) {
               throw ExceptionFactory.createBpmOpFailed(Msg.def.get(297), e);
            }
         }
      }

      trcAftNoException("addStepInstsIntern", retval);
      return retval;
   }

   /**
    * Public add: the StepInst's root must be workable, and a marching rendezvous adds extra checks
    * before addStepInstsIntern runs with RendStepInst creation on.
    */
   public boolean addStepInsts(StepInst stepInst)
      throws UnworkableProcInstElemException, BpmOpFailedException {
removed();
      assert checkIsLocked();
      assert stepInst.checkIsLocked();

      LockPolicy.sgl.requireRootStatus(stepInst, RootProcInstStatus.workableCN);

      if ( isMarching()) {
         ProcInst rootProcInst = stepInst.getRootProcInst();
         // A marching rendezvous only accepts the begin StepInst of the StepInst's root ProcInst.
         if ( rootProcInst.getBeginStepInst() != stepInst) {
            throw new EpiIllegalArgumentException(Msg.def.get(595, stepInst.getId(), getId()));
         }

         // A StepInst already in some marching rendezvous cannot join another.
         if ( getMarchingRend(stepInst.getRendezvous()) != null) {
            throw new EpiIllegalArgumentException(Msg.def.get(307, stepInst.getId(), getId()));
         }

         List stepInsts = getStepInsts();
         // Every member of a marching rendezvous must come from the same business process; the
         // newcomer's is compared by identity with that of the first existing member, and an empty
         // rendezvous accepts any.
         if ( stepInsts.size() > 0
              && ((StepInst)stepInsts.get(0)).getRootProcInst().getBusProc() != rootProcInst.getBusProc()) {
            throw new EpiIllegalArgumentException(Msg.def.get(505, stepInst.getId(), getId(),
                                                          rootProcInst.getBusProc().getName(),
                                                          ((StepInst)stepInsts.get(0)).getRootProcInst().getBusProc().getName()));
         }
      }

      return addStepInstsIntern(stepInst, true);
   }

   public List getStepInsts() {
removed();
      return getStepInstsAtr();
   }
   /**
    * Storage for the member list is supplied by the subclass; removeStepInstsIntern relies on
    * removeStepInstsAtr's result to know whether the StepInst was a member.
    */
   protected abstract boolean addStepInstsAtr(StepInst stepInst);
   protected abstract List getStepInstsAtr();
   protected abstract void setStepInstsAtr(List stepInsts);
   protected abstract boolean removeStepInstsAtr(StepInst stepInst);

   /**
    * Public removal: requires a workable root, refuses marching rendezvous (they are split with
    * splitMarchingRend instead), and lets the StepInst become available and its RendStepInst be
    * deleted.
    */
   public boolean removeStepInsts(StepInst stepInst)
           throws UnworkableProcInstElemException, BusProcExprException, BpmOpFailedException {
      trcBef("removeStepInsts", this, stepInst);
removed();
      assert checkIsLocked();
      assert stepInst.checkIsLocked();

      LockPolicy.sgl.requireRootStatus(stepInst, RootProcInstStatus.workableCN);

      if ( isMarching()) {
         throw new EpiIllegalArgumentException(Msg.def.get(598, stepInst.getId(), getId()));
      }

      boolean retval;
      try { retval = removeStepInstsIntern(stepInst, true, true);  }
      catch (DataManagerException e) {
         throw ExceptionFactory.createBpmOpFailed(Msg.def.get(599, stepInst.getId()), e, getId());
      }
      catch (BusProcNotFoundException e) {
         throw ExceptionFactory.createBpmOpFailed(Msg.def.get(599, stepInst.getId()), e, getId());
      }

      trcAftNoException("removeStepInsts", retval);
      return retval;
   }

   /**
    * Make 1 or more StepInsts available, which may or may not be in the same root ProcInst.
    * StepInsts whose root ProcInst is suspended are instead marked to be made
    * available on resume; the rest are passed to StepInst.makeAvailIntern.
    * stepInsts Make these StepInsts available.
    * availReason Reason StepInsts are being made available.
    */
   static void makeAvailIntern(List stepInsts, AvailableReason availReason)
           throws BusProcExprException, DataManagerException, BpmOpFailedException,
                  BusProcNotFoundException {
      trcBef("makeAvailIntern", null, stepInsts, availReason);
      // StepInsts whose root is not suspended are gathered here and made available together in one
      // call.
      List noSuspendedList = new ArrayList(stepInsts.size());

      // Defer making StepInsts available if root procInst is suspended.
      int numS = stepInsts.size();
      for (int s=0; s < numS; s++) {
         StepInst stepInst = (StepInst)stepInsts.get(s);
         // A suspended root only gets a flag so the StepInst is made available when the root
         // resumes.
         if ( stepInst.getRootStatus() == RootProcInstStatus.suspendedCN) {
            stepInst.setDoMakeAvailOnResume(true);
         }
         else noSuspendedList.add(stepInst);
      }

      // When every StepInst was deferred, StepInst.makeAvailIntern is not called at all.
      if ( noSuspendedList.size() > 0) {
         StepInst.makeAvailIntern(noSuspendedList, null, null, availReason, new FinishInfo());
      }

      trcAftNoException("makeAvailIntern");
   }

   /**
    * Remove a StepInst from this Rendezvous.
    * A prerendezvous StepInst is made available if allowed; otherwise the outstanding
    * count is decremented and, when nothing is outstanding, all StepInsts of this
    * Rendezvous are made available.
    * Must be called with this Rendezvous and stepInst locked.
    * stepInst Remove this StepInst.
    * parMayMakeStepInstAvail If false a prerendezvous StepInst is not made available.
    * parDoWhackTheRsi If true also removes RendezvousStepInst object.
    * RETURN True if stepInst was associated with this Rendezvous.
    */
   boolean removeStepInstsIntern(StepInst stepInst, boolean parMayMakeStepInstAvail, boolean parDoWhackTheRsi)
           throws BusProcExprException, DataManagerException, BpmOpFailedException,
                  BusProcNotFoundException {
      trcBef("removeStepInstsIntern", this, stepInst, parMayMakeStepInstAvail, parDoWhackTheRsi);
      assert checkIsLocked();
      assert stepInst.checkIsLocked();

      // Removing from this side first decides membership: a StepInst that was not a member returns
      // false with no other effect.
      boolean retval = removeStepInstsAtr(stepInst);
      if ( !retval) {
         trcAftNoException("removeStepInstsIntern", retval);
         return retval;
      }

      remRendFromStepInst(stepInst, parDoWhackTheRsi);

      // Collect StepInsts to make available.
      List toMakeAvailList = null;
      StepInstStatus status = stepInst.getStatusIntern();
      // A prerendezvous StepInst was already taken off the outstanding count when it arrived, so
      // no decrement is made; it alone is released, and only if the caller allows.
      if ( status == StepInstStatus.prerendezvousCN) {
         if ( parMayMakeStepInstAvail) toMakeAvailList = Collections.singletonList(stepInst);
      }
      else {
         // Any other member was still counted as outstanding, so the rendezvous now waits on one
         // fewer. Example: three members, two prerendezvous, outstanding 1; removing the third
         // sets outstanding to 0 and the remaining two are made available.
         int numOutstanding = getNumOutstanding() - 1;
         setNumOutstanding(numOutstanding);

         // The list is read after the removal, so the removed StepInst is not among those made
         // available.
         if ( numOutstanding < 1) toMakeAvailList =  getStepInsts();
      }
      // Finished members were already taken off the unfinished count when they finished, so only
      // unfinished ones are subtracted here.
      if ( isMarching() && status != StepInstStatus.finishedCN) { setNumUnfinished(getNumUnfinished()-1); }

      if ( toMakeAvailList != null) {
         List rootProcInsts = StepInst.getRootProcInsts(toMakeAvailList);
         // The root ProcInsts of the StepInsts to release are locked in id order under this
         // rendezvous before their state changes.
         LockerFactory.get().lockCollection(this, BpmUtil.sortProcInstsByIdForLocking(new TypedList(ProcInst.class, rootProcInsts)),
                                 MultiLockReason.rendezvousCN);

         makeAvailIntern(toMakeAvailList, AvailableReason.stepInstRemovedFromRendCN);
      }

      trcAftNoException("removeStepInstsIntern", retval);
      return retval;
   }

   /**
    * Remove rendezvous reference from a StepInst.
    * Does not decrement any counts, that is leave count auditing to caller.
    * Must be called with this Rendezvous and stepInst locked.
    * parStepInst StepInst to change.
    * parDoWhackTheRsi If true also removes RendezvousStepInst object associated with stepInst.
    */
   private void remRendFromStepInst(StepInst parStepInst, boolean parDoWhackTheRsi)  throws DataManagerException {
      trcBef("remRendFromStepInst", this, parStepInst, parDoWhackTheRsi);
      assert checkIsLocked();
      assert parStepInst.checkIsLocked();

      // Both asserts catch a link held on only one side; hasRendezvous must still be true because
      // the StepInst was linked here.
      boolean wasThere = parStepInst.removeRendezvousAtr(this);
      assert wasThere
              : "StepInst="+parStepInst.getId()+" in rendezvous="+getId()
                        +" but not vice versa";
      assert parStepInst.getHasRendezvous()
              : "StepInst="+parStepInst.getId()+" in rendezvous="+getId()
                        +" disagree about whether stepInst has rendezvous";

      List rends = parStepInst.getRendezvousAtr();
      // The flag is cleared only when the last rendezvous is gone.
      if ( rends.size() < 1) parStepInst.setHasRendezvous(false);
      // Leaving a marching rendezvous clears the marching flag, since addStepInsts refuses a
      // second marching rendezvous for one StepInst.
      if ( isMarching()) parStepInst.setHasMarchingRend(false);

      if ( parDoWhackTheRsi) {
         // The link record is found by the rendezvous and StepInst pair and deleted.
         RendStepInst rsi = RendStepInst.get(this, parStepInst);
         rsi.remove();
      }
      trcAftNoException("remRendFromStepInst");
   }

   /**
    * Remove this Rendezvous.
    * This Rendezvous will no longer be referenced by any StepInsts.
    * Its prerendezvous StepInsts are then made available.
    */
   public void doRemove() throws BusProcExprException, BpmOpFailedException {
removed();
      assert checkIsLocked();

      // remRendFromStepInst only changes the StepInst side of each link, so this list stays
      // unchanged while it is walked.
      List stepInsts = getStepInstsAtr();
      // Prerendezvous members are collected during unlinking and released only after every link is
      // gone.
      List prerendStepInsts = new ArrayList(stepInsts.size());

      // Unlink from StepInsts
      boolean doFinish = isMarching();
      List rootProcInsts = StepInst.getRootProcInsts(stepInsts);
      // Root ProcInsts of all members are locked in id order before any StepInst is changed.
      LockerFactory.get().lockCollection(this, BpmUtil.sortProcInstsByIdForLocking(new TypedList(ProcInst.class, rootProcInsts)),
                              MultiLockReason.rendezvousCN);
      try {
         int numS = stepInsts.size();
         for (int s=0; s < numS; s++) {
            StepInst stepInst = (StepInst)stepInsts.get(s);
            if ( stepInst.getStatusIntern() == StepInstStatus.prerendezvousCN) {
               prerendStepInsts.add(stepInst);
            }
            remRendFromStepInst(stepInst, true);
         }

         // Now make relevant StepInsts available.
         if ( prerendStepInsts.size() > 0) makeAvailIntern(prerendStepInsts
                                                       , AvailableReason.rendRemovedCN);
      }
      catch (DataManagerException e) {
         // Storage and business-process lookup failures are reported with message 597 and this
         // rendezvous's id.
         throw ExceptionFactory.createBpmOpFailed(Msg.def.get(597), e, getId());
      }
      catch (BusProcNotFoundException e) {
         throw ExceptionFactory.createBpmOpFailed(Msg.def.get(597), e, getId());
      }

      // remove Rendezvous
      remove();
   }

   /** Number of StepInsts this rendezvous is still waiting on to reach it. */
   public abstract int getNumOutstanding();
   /**
    * Lowered by stepInstIsPreRendez and by removals, reset by makeUnready; isReadyDirectly reads
    * zero or less as ready.
    */
   protected abstract void setNumOutstanding(int numOutstanding);

   /** Number of StepInsts of this rendezvous that are not finished. */
   public abstract int getNumUnfinished();
   /**
    * Only marching rendezvous keep this up to date; stepInstFinished lowers it by one per finished
    * member.
    */
   protected abstract void setNumUnfinished(int numUnfinished);

   /**
    * Both flags are fixed by create from the enum values and decide the delegating and marching
    * branches throughout.
    */
   public abstract boolean isDelegating();
   protected abstract void setDelegating(boolean isDelegating);

   public abstract boolean isMarching();
   protected abstract void setMarching(boolean isMarching);


   /**
    * True if no StepInst of this rendezvous is outstanding.
    */
   protected boolean isReadyDirectly() {
      // Uses less than or equal so a count driven below zero still reads as ready.
      return getNumOutstanding() <= 0;
   }

   /**
    * Make this rendezvous unready.
    * Resets the outstanding count, and for a marching rendezvous the unfinished count,
    * to the number of its StepInsts.
    */
   public void makeUnready() {
      trcBef("makeUnready", this);
removed();
      assert checkIsLocked();

      List stepInsts = getStepInsts();
      // Every member counts as outstanding again, including those already prerendezvous, so each
      // must arrive again before the rendezvous is ready.
      setNumOutstanding(stepInsts.size());
      if ( isMarching()) setNumUnfinished(stepInsts.size());

      trcAftNoException("makeUnready");
   }

   /**
    * Return true if stepInst is ready.
    * stepInst is only ready if stepInst is in prerendezvous state, its root is workable
    * and all of stepInst's rendezvous are transitively ready.
    */
   static boolean isStepInstTransitivelyReady(StepInst stepInst,
                                              StepInst potentialDelegate,
                                              BpmLockable preLockedObj,
                                              List stepInstsToMakeAvail,
                                              List stepInstsVisited,
                                              List rendsVisited,
                                              BooleanHolder hasDelegateHolder) {
      // hasDelegateHolder carries the result out: after a true return it says whether any
      // rendezvous of stepInst newly visited in this call designates a delegate.
      trcBef("isStepInstTransitivelyReady", null, stepInst, potentialDelegate, preLockedObj, stepInstsToMakeAvail, stepInstsVisited, rendsVisited, hasDelegateHolder);
      boolean retval;

      // A StepInst not yet at the rendezvous, or whose root is not workable, fails at once without
      // visiting its rendezvous.
      if ( stepInst.getStatusIntern() != StepInstStatus.prerendezvousCN
           || stepInst.getRootStatus() != RootProcInstStatus.workableCN) {
         // The debug line shows the non-prerendezvous status if that was the cause, otherwise the
         // root status.
         if ( log.canLogDebug() && StepInst.logAvailFail) {
            log.debug("NotAv: isStepInstTransitivelyReady stepI="
                      +(potentialDelegate == null ? "null" : potentialDelegate.getId())
                      +" non-prerendStepI="+stepInst.getId()
                      +" "+(stepInst.getStatusIntern() != StepInstStatus.prerendezvousCN
                            ? stepInst.getStatusIntern().toString() : stepInst.getRootStatus().toString()));
         }
         retval = false;
      }
      else {
         List rends = stepInst.getRendezvousAtr();

         // All of the StepInst's rendezvous are locked in id order before their counts are read.
         LockerFactory.get().lockCollection(preLockedObj, BpmUtil.sortRendsByIdForLocking(new TypedList(Rendezvous.class, rends))
                                , MultiLockReason.rendezvousCN);

         boolean hadDelegate = false; // did any visited rend have a delegate
         int numR = rends.size();
         for (int r=0; true && r < numR; r++) {
            Rendezvous rend = (Rendezvous)rends.get(r);
            // A rendezvous already visited is skipped and so does not block; this stops the mutual
            // recursion on cycles between rendezvous and StepInsts.
            if ( !rendsVisited.contains(rend)) {
               rendsVisited.add(rend);

               // potentialDelegate is passed only to this level; isTransitivelyReady calls back
               // here with null, so deeper delegating rendezvous pick their first member.
               if ( !rend.isTransitivelyReady(preLockedObj, potentialDelegate
                             , stepInstsToMakeAvail, stepInstsVisited, rendsVisited
                             , hasDelegateHolder)) {
                  retval = false;
                  trcAftNoException("isStepInstTransitivelyReady", retval);
                  return retval;
               }
               // Each recursive call overwrites the holder, so the value is OR-ed into a local
               // after every call.
               hadDelegate = hadDelegate || hasDelegateHolder.value;
            }
         }
         // If every rendezvous of stepInst was already visited, this reports false.
         hasDelegateHolder.value = hadDelegate;
         retval = true;
      }

      trcAftNoException("isStepInstTransitivelyReady", retval);
      return retval;
   }

   /**
    * Return ids and statuses of this rendezvous' StepInsts that are not ready.
    * Used for debug logging.
    * RETURN StepInsts and their status which are not ready. Empty String if all are ready.
    */
   private String getDirectlyUnreadyStepInsts() {
      trcBef("getDirectlyUnreadyStepInsts", this);

      List stepInsts = getStepInstsAtr();
      StringBuffer sb = new StringBuffer();
      int numS = stepInsts.size();
      for (int s=0; true && s < numS; s++) {
         StepInst stepInst = (StepInst)stepInsts.get(s);
         // Same test as the first check in isStepInstTransitivelyReady; each failing member adds
         // "id=status " to the output, trailing space included.
         if ( stepInst.getStatusIntern() != StepInstStatus.prerendezvousCN
              || stepInst.getRootStatus() != RootProcInstStatus.workableCN) {
            sb.append(stepInst.getId());
            sb.append("=");
            sb.append(stepInst.getStatusIntern());
            sb.append(" ");
         }
      }
      String retval = sb.toString();
      trcAftNoException("getDirectlyUnreadyStepInsts", retval);
      return retval;
   }

   /**
    * Check if rendezvous is transitively ready.  Does not change this rendezvous.
    * This Rendezvous is only transitively ready if it is directly ready and all its
    * StepInsts are transitively ready.
    * RETURN True If this Rendezvous is transitively ready.
    *
    * preLockedObj Object the locks are taken under.
    * stepInstsToMakeAvail Receives StepInsts that should be made available.
    * stepInstsVisited Receives each StepInst visited; visited StepInsts are skipped.
    * rendsVisited Receives each Rendezvous visited; visited Rendezvous are skipped.
    * hasDelegateHolder Set to whether this rendezvous has a delegate.
    */
   private boolean isTransitivelyReady(BpmLockable preLockedObj,
                                       StepInst potentialDelegate,
                                       List stepInstsToMakeAvail,
                                       List stepInstsVisited,
                                       List rendsVisited,
                                       BooleanHolder hasDelegateHolder) {
      trcBef("isTransitivelyReady", this
              , preLockedObj, potentialDelegate, stepInstsToMakeAvail
              , stepInstsVisited, rendsVisited, hasDelegateHolder);

      // Any outstanding member makes the rendezvous unready without looking at members; the debug
      // line lists the count and the unready members.
      if ( !isReadyDirectly()) {
         if ( log.canLogDebug() && StepInst.logAvailFail) {
            log.debug("NotAv: isReadyDirectly stepI="
                              +(potentialDelegate == null ? "null" : potentialDelegate.getId())
                              +" unreadyRend="+getId()
                              +" numDirUn="+getNumOutstanding()
                              +" dirUn="+getDirectlyUnreadyStepInsts());
         }
         boolean retval = false;
         trcAftNoException("isTransitivelyReady", retval);
         return retval;
      }

      List stepInsts = getStepInstsAtr();

      boolean retval;

      // For a delegating rendezvous this is potentialDelegate if given, else the first member;
      // null otherwise.
      StepInst delegate = getDelegate(potentialDelegate);


      int numS = stepInsts.size();
      for (int s=0; s < numS; s++) {
         // Reset so the value after the recursive check reflects only this member's rendezvous.
         hasDelegateHolder.value = false; // reset for each stepInst

         StepInst stepInst = (StepInst)stepInsts.get(s);
         // Members visited earlier are skipped entirely, including the collection step below.
         if ( !stepInstsVisited.contains(stepInst)) {
            stepInstsVisited.add(stepInst);

            // lock the root ProcInst before checking the StepInst
            ProcInst rootProcInst = stepInst.getRootProcInst();
            // The member's root ProcInst is locked before its status and root status are read.
            LockerFactory.get().lock(preLockedObj, rootProcInst, MultiLockReason.rendezvousCN);

            if ( !isStepInstTransitivelyReady(stepInst, null, preLockedObj
                     , stepInstsToMakeAvail, stepInstsVisited, rendsVisited
                     , hasDelegateHolder)) {
               retval = false;
               trcAftNoException("isTransitivelyReady", retval);
               return retval;
            }

            // Collects the delegate of a delegating rendezvous, or, when there is no delegate,
            // each member whose own rendezvous had none; the contains check keeps the list free of
            // duplicates.
            if (true && ( delegate == stepInst
                          || (  !hasDelegateHolder.value
                                && delegate == null) )
                && !stepInstsToMakeAvail.contains(stepInst)) stepInstsToMakeAvail.add(stepInst);
         }
      }
      // Tells the caller whether this rendezvous designates a delegate, replacing whatever the
      // last member's check left.
      hasDelegateHolder.value = delegate != null;
      retval = true;
      trcAftNoException("isTransitivelyReady", retval);
      return retval;
   }

   /** Return the delegate StepInst of a delegating rendezvous.
       lastStepInst Returned if not null, else the first StepInst of this rendezvous is returned.
       Return null if this isn't a delegating rendezvous.
   */
   protected StepInst getDelegate(StepInst lastStepInst) {
      StepInst retval;
      if ( isDelegating()) {
         // With no lastStepInst the first member is the delegate; an empty member list makes
         // get(0) throw IndexOutOfBoundsException.
         if ( lastStepInst == null) retval = (StepInst)getStepInstsAtr().get(0);
         else retval = lastStepInst;
      }
      else retval = null;
      return retval;
   }

   /** Return marching Rendezvous in a list of Rendezvous.
       If no marching Rendezvous found return null. */
   private static Rendezvous getMarchingRend(List rends) {
      // Returns the first marching rendezvous in list order; an empty list or one with no marching
      // entry gives null.
      trcBef("getMarchingRend", null, rends);

      Rendezvous retval;

      int numR = rends.size();
      for (int r=0; r < numR; r++) {
         Rendezvous rend = (Rendezvous)rends.get(r);
         if ( rend.isMarching()) {
            retval = rend;
            trcAftNoException("getMarchingRend", retval);
            return retval;
         }
      }
      retval = null;
      trcAftNoException("getMarchingRend", retval);
      return retval;
   }

   /** Generate MarchRendezSplitAdvisedEvent if needed for this
      marching Rendezvous which has only 1 unfinished StepInst. */
   private void genSplitEvents()
                          throws BusProcExprException {
      List stepInsts  = getStepInsts();

      // The first member's out-flow step supplies the flows; the members' next lists are expected
      // to line up with these flows by index.
      StepInst firstStepInst = (StepInst)stepInsts.get(0);
      List unruns = new ArrayList(stepInsts.size());

      Flow[] flows = firstStepInst.getOutFlowStep().getOutFlows();

      // for each flow out of previous step, check
      int num=flows.length;
      // For each outgoing flow n, gathers the nth next StepInst of every member whose condition
      // for that flow is false.
      for (int n=0; n < num; n++) {
         Flow flow = flows[n];

         int numS = stepInsts.size();
         for (int s=0; true && s < numS; s++) {
            StepInst stepInst = (StepInst)stepInsts.get(s);
            if ( ! stepInst.evalFlowCond(flow)) {
               List nexts = stepInst.getSimpleNexts();
               unruns.add(nexts.get(n));
            }
         }

         // An event is raised only when a flow divides the group. Example: three members and the
         // flow false for one gives one unrun next and an event; false for none or all three gives
         // none.
         if ( unruns.size() > 0 && unruns.size() < stepInsts.size()) {
            StepInst stepInst = (StepInst)unruns.get(0);
            List rends = stepInst.getRendezvous();
            // The event names the marching rendezvous of the first unrun next StepInst.
            Rendezvous marchRend = getMarchingRend(rends);

            StepInst[] stepInstsAr = new StepInst[unruns.size()];
            stepInstsAr = (StepInst[])unruns.toArray(stepInstsAr);
            EventManagerFactory.get().report(new MarchRendezSplitAdvisedEvent(marchRend, stepInstsAr));
         }
         // Cleared so each flow is judged on its own.
         unruns.clear();
      }
   }


   /**
     Takes a List of StepInsts in marching Rendezvous that don't march
     together and splits them off.
     At most a new marching Rendezvous is created per original marching Rendezvous.
     A Rendezvous left with a single StepInst is removed.
   */
   public static void splitMarchingRend(List stepInstsToSplit, CreateNewMarchRend createNewMarchRend)
          throws BpmOpFailedException, BusProcExprException {
      trcBef("splitMarchingRend", null, stepInstsToSplit, createNewMarchRend);
removed();

      // An empty list is a no-op.
      if ( stepInstsToSplit.size() < 1) {
         trcAftNoException("splitMarchingRend");
         return;
      }


      boolean doCreateNewMarchRend = createNewMarchRend == CreateNewMarchRend.yesCN;
      ProcInst rootProcInst = null;
      // group StepInsts by Rendezvous
      Map rendToStepIs = new HashMap(19);
      int numS = stepInstsToSplit.size();
      for (int s=0; s < numS; s++) {
         StepInst stepInst = (StepInst)stepInstsToSplit.get(s);

         // The first StepInst's root ProcInst owns every lock taken in this method.
         if ( rootProcInst == null) rootProcInst = stepInst.getRootProcInst();

         List rends = stepInst.getRendezvous();
         Rendezvous marchRend = getMarchingRend(rends);
         List stepIs = (List)rendToStepIs.get(marchRend);
         if ( stepIs == null) {
            stepIs = new ArrayList(stepInstsToSplit.size());
            rendToStepIs.put(marchRend, stepIs);
         }

         stepIs.add(stepInst);
      }

      Set marchRends = rendToStepIs.keySet();
      // The affected marching rendezvous are locked in id order, then each group's root ProcInsts.
      LockerFactory.get().lockCollection(rootProcInst
                                  , BpmUtil.sortRendsByIdForLocking(new TypedSet(Rendezvous.class, marchRends))
                                  , MultiLockReason.rendezvousCN);
      try {
         Set entries = rendToStepIs.entrySet();
         // Sized for at most two StepInsts per rendezvous: the first split member and the first
         // remaining member.
         List toMakeAvails = new ArrayList(entries.size()*2); // up to 2 StepInsts per rend
         Iterator iter = entries.iterator();
         while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            Rendezvous rend = (Rendezvous)entry.getKey();
            List splitStepInsts = (List)entry.getValue();

            List rootProcInsts = StepInst.getRootProcInsts(splitStepInsts);
            LockerFactory.get().lockCollection(rootProcInst
                    , BpmUtil.sortProcInstsByIdForLocking(new TypedList(ProcInst.class, rootProcInsts))
                    , MultiLockReason.rendezvousCN);


            int numS2 = splitStepInsts.size();
            for (int s=0; true && s < numS2; s++) {
               StepInst stepInst = (StepInst)splitStepInsts.get(s);
               // Each split StepInst is unlinked on both sides and its RendStepInst deleted; the
               // counts are adjusted here by hand, as in removeStepInstsIntern but without
               // releasing anything yet.
               rend.removeStepInstsAtr(stepInst);
               rend.remRendFromStepInst(stepInst, true);
               StepInstStatus status = stepInst.getStatusIntern();
               // Prerendezvous members were already off the outstanding count; finished members
               // were already off the unfinished count.
               if ( status != StepInstStatus.prerendezvousCN) {
                  int numOutstanding = rend.getNumOutstanding() - 1;
                  rend.setNumOutstanding(numOutstanding);
               }
               if ( status != StepInstStatus.finishedCN) {
                  int numUnfinished = rend.getNumUnfinished() - 1;
                  rend.setNumUnfinished(numUnfinished);
               }
            }

            // A new marching rendezvous is formed only when asked for and when at least two
            // StepInsts split off, since a single one has nobody to march with.
            if (true && doCreateNewMarchRend && splitStepInsts.size() > 1) {
               Rendezvous newRend = rend.copyForMarch();
               int numS3 = splitStepInsts.size();
               for (int s=0; true && s < numS3; s++) {
                  StepInst stepInst = (StepInst)splitStepInsts.get(s);
                  // addStepInstsIntern raises the new rendezvous's counts and links each StepInst
                  // to it again.
                  newRend.addStepInstsIntern(stepInst, true);
               }
            }
            // Only the first split StepInst is queued for availability; makeAvailIntern later
            // defers it if its root is suspended.
            toMakeAvails.add(splitStepInsts.get(0)); // make first split StepInst available

            
            // What remains of the original rendezvous: its first remaining member is locked
            // through its root ProcInst and queued.
            List rendStepInsts = rend.getStepInsts();
            if ( rendStepInsts.size() > 0) {
               StepInst leftStepInst = (StepInst)rendStepInsts.get(0);
               ProcInst leftRootProcInst = leftStepInst.getRootProcInst();
               
               LockerFactory.get().lock(rootProcInst, leftRootProcInst, MultiLockReason.rendezvousCN);
               toMakeAvails.add(leftStepInst); // make left StepInst available
               // A single remaining member cannot march alone, so it is unlinked and the
               // rendezvous removed; a rendezvous with no members left is not removed here.
               if ( rendStepInsts.size() < 2) {
                  if (rendStepInsts.size() == 1) {
                     rend.remRendFromStepInst(leftStepInst, true);
                  }
                  rend.remove();
               }
            }
         } // end for each rend

         // Everything queued for all rendezvous is made available in one call.
         makeAvailIntern(toMakeAvails, AvailableReason.rendRemovedCN);
      }
      catch (DataManagerException e) {
         // Failures are reported together with the whole list of StepInsts being split.
         throw ExceptionFactory.createBpmStepInstsOpFailed(Msg.def.get(619), e, stepInstsToSplit);
      }
      catch (BusProcNotFoundException e) {
         throw ExceptionFactory.createBpmStepInstsOpFailed(Msg.def.get(619), e, stepInstsToSplit);
      }

      trcAftNoException("splitMarchingRend");
   }

   /**
      Handle rendezvous when a StepInst has finished.
      For a marching rendezvous the next StepInsts are grouped into marching rendezvous;
      for a delegating rendezvous the other StepInsts are finished as well.
    * finishedStepInst StepInst that is finished.
    * alreadySeenRends Rendezvous already handled; handled Rendezvous are added.
   */
   static void stepInstFinished(StepInst finishedStepInst, Set alreadySeenRends)
           throws UnworkableProcInstElemException, BusProcExprException, BpmOpFailedException {
      trcBef("stepInstFinished", null, finishedStepInst, alreadySeenRends);

      List rends = finishedStepInst.getRendezvousAtr();
      ProcInst rootProcInst = finishedStepInst.getRootProcInst();
      // All rendezvous of the finished StepInst are locked in id order under its root ProcInst.
      LockerFactory.get().lockCollection(rootProcInst, BpmUtil.sortRendsByIdForLocking(new TypedList(Rendezvous.class, rends))
                              , MultiLockReason.rendezvousCN);
      boolean hasMarchingRend = finishedStepInst.getHasMarchingRend();
      int numUnfinished = 0;
      Rendezvous marchingRend = null;
      if ( hasMarchingRend) {
         marchingRend = getMarchingRend(rends);

         List nexts = finishedStepInst.getSimpleNexts();
         List marchStepInsts = marchingRend.getStepInsts();
         List rootProcInsts = StepInst.getRootProcInsts(marchStepInsts);
         LockerFactory.get().lockCollection(rootProcInst
                                     , BpmUtil.sortProcInstsByIdForLocking(new TypedList(ProcInst.class, rootProcInsts))
                                     , MultiLockReason.rendezvousCN);

         // The value before the decrement is kept: the regrouping below and the split-event check
         // both compare against it.
         numUnfinished = marchingRend.getNumUnfinished();
         assert numUnfinished >= 1 : "num unfinished too low";
         marchingRend.setNumUnfinished(numUnfinished - 1);

         int numN = nexts.size();
         // For each next position n: if the next StepInst has no marching rendezvous yet, a new
         // one is made from the nth next of every member. Example: members A and B with nexts
         // A1,A2 and B1,B2 give groups {A1,B1} and {A2,B2}.
         for (int n=0; n < numN; n++) {
            StepInst next = (StepInst)nexts.get(n);
            if ( !next.getHasMarchingRend()) {
               Rendezvous nextMarchRend = marchingRend.copyForMarch();
               int numS = marchStepInsts.size();
               for (int s=0; s < numS; s++) {
                  StepInst marchStepInst = (StepInst)marchStepInsts.get(s);
                  List corresNexts = marchStepInst.getSimpleNexts();
                  StepInst corresNext = (StepInst)corresNexts.get(n);
                  assert next.getStep() == corresNext.getStep()
                        : "Corresponding next is not corresponding.  FinStepInst="+finishedStepInst.getId()
                                  +" next rank="+n+"next="+next.getId()+" corresponding next="+corresNext.getId();
                  nextMarchRend.addStepInstsIntern(corresNext, true);
               }
            }
            else if ( numUnfinished == marchStepInsts.size()) {
               Rendezvous oldMarchRend = getMarchingRend(next.getRendezvousAtr());

               // generate event if needed
               List oldStepInsts = new ArrayList(oldMarchRend.getStepInsts());
               List commonStepInsts = new ArrayList(marchStepInsts.size());
               List newStepInsts = new ArrayList(marchStepInsts.size());
                  
               int numS = marchStepInsts.size();
               for (int s=0; s < numS; s++) {
                  StepInst marchStepInst = (StepInst)marchStepInsts.get(s);
                  List corresNexts = marchStepInst.getSimpleNexts();
                  StepInst corresNext = (StepInst)corresNexts.get(n);
                  assert next.getStep() == corresNext.getStep()
                        : "Corresponding next is not corresponding.  FinStepInst="+finishedStepInst.getId()
                                  +" next rank="+n+"next="+next.getId()+" corresponding next="+corresNext.getId();
                  // Corresponding nexts missing from the old rendezvous are added; those left in
                  // oldStepInsts are old members with no counterpart in this group.
                  if ( !oldStepInsts.remove(corresNext)) {
                     newStepInsts.add(corresNext);
                     oldMarchRend.addStepInstsIntern(corresNext, true);
                  }
               }
               // When added and leftover StepInsts exist, both are sent together in one
               // split-advice event.
               if ( oldStepInsts.size() + newStepInsts.size() > 0) {
                  newStepInsts.addAll(oldStepInsts);
                  StepInst[] diffStepInstsAr = new StepInst[newStepInsts.size()];
                  diffStepInstsAr = (StepInst[])newStepInsts.toArray(diffStepInstsAr);
                  EventManagerFactory.get().report(new MarchRendezSplitAdvisedEvent(oldMarchRend, diffStepInstsAr));
               }
            }
         }
      }

      // A copy is filtered so that removing already-handled rendezvous leaves the StepInst's own
      // list untouched.
      rends = new ArrayList(rends);
      rends.removeAll(alreadySeenRends);

      List otherFinStepIs = new ArrayList(rends.size()*4);

      int numR = rends.size();
      for (int r=0; true && r < numR; r++) {
         Rendezvous rend = (Rendezvous)rends.get(r);
         // Marked as seen before handling, so nested finishes through mainLineFinish, which gets
         // the same set, do not handle it again.
         alreadySeenRends.add(rend);

         rend.stepInstIsFinished(finishedStepInst, otherFinStepIs);

         // For a delegating rendezvous with DelegateFinishedEvent consumers, the event is reported
         // and the loop stops, leaving later rendezvous unhandled here.
         if ( rend.isDelegating() && EventManagerFactory.get().hasConsumers(DelegateFinishedEvent.type)) {
            EventManagerFactory.get().report(new DelegateFinishedEvent(finishedStepInst, rend));
            break;
         }
      }

      // Non-delegate StepInsts must be cascade-finished.
      if ( otherFinStepIs.size() > 0) {
         // Root ProcInsts of the StepInsts to cascade-finish are locked in id order.
         List rootProcInsts = StepInst.getRootProcInsts(otherFinStepIs);
         LockerFactory.get().lockCollection(rootProcInst, BpmUtil.sortProcInstsByIdForLocking(new TypedList(ProcInst.class, rootProcInsts))
                                 , MultiLockReason.rendezvousCN);
      }

      // finish the other StepInsts
      int numS = otherFinStepIs.size();
      for (int s=0; true && s < numS; s++) {
         StepInst stepInst = (StepInst)otherFinStepIs.get(s);
         // Members already finished are skipped; parent ProcInsts are activated before each
         // finish.
         if ( stepInst.getStatusIntern() != StepInstStatus.finishedCN) {
            makeParentProcInstsActive(stepInst);
            // A suspended root defers the finish until resume; otherwise the StepInst is finished
            // now with the shared seen set.
            if ( stepInst.getRootStatus() == RootProcInstStatus.suspendedCN) {
               stepInst.setDoFinishOnResume(true);
            }
            else stepInst.mainLineFinish(null, alreadySeenRends);
         }
      }

      // numUnfinished is the count before the decrement, so 1 means the finished StepInst was the
      // last unfinished member; split events are computed only if someone consumes them.
      if ( true && hasMarchingRend
              && numUnfinished == 1
              && EventManagerFactory.get().hasConsumers(MarchRendezSplitAdvisedEvent.type)) {
         marchingRend.genSplitEvents();
      }
      trcAftNoException("stepInstFinished");
   }

   /**
      Activates all inactive parent ProcInsts of a StepInst, outermost first.
    */
   private static void makeParentProcInstsActive(StepInst parNonDelegate) {
      trcBef("makeParentProcInstsActive", null, parNonDelegate);
      List inactiveParentProcInsts = new ArrayList();
      ProcInst p = parNonDelegate.getParentProcInst();
      // Walks up from the direct parent, collecting innermost first, and stops at the first active
      // ancestor or the top.
      while ( p != null && p.getStatus() != ProcInstStatus.activeCN) {
         inactiveParentProcInsts.add(p);
         p = p.getParentProcInst();
      }
      EventManager evtMgr = EventManagerFactory.get();
      boolean hasListener = evtMgr.hasConsumers(ProcInstIsActiveEvent.type);
      boolean hasLegacyListener = false;
      Date now = TimeManagerFactory.get().getCurrentDate();

      // The legacy CaseBeginEvent is built only when compatibility is configured and it has
      // consumers.
      if ( ConfigCls.getBpaEventCompatibility()) hasLegacyListener = evtMgr.hasConsumers(CaseBeginEvent.type);
      // Iterating backwards activates the outermost inactive ProcInst first.
      for (int i=inactiveParentProcInsts.size() -1 ; i >= 0; i--) {
         p = (ProcInst)inactiveParentProcInsts.get(i);
         ProcInstIsActiveEvent evt   = null;
         CaseBeginEvent     legacyEvt = null;
         // Events are built before the status change, so ProcInstIsActiveEvent carries the earlier
         // status; they are reported after it.
         if ( hasListener) evt = new ProcInstIsActiveEvent(p, p.getStatus());
         if ( hasLegacyListener) legacyEvt = new CaseBeginEvent(p, p.getBeginStepInst());

         p.setStatusIntern(ProcInstStatus.activeCN);
         // Every ProcInst activated in one call gets the same activation date.
         p.setActivationDate(now); 

         if ( evt != null) evtMgr.report(evt);
         if ( legacyEvt != null) evtMgr.report(legacyEvt);
      }
      trcAftNoException("makeParentProcInstsActive");
   }

   /**
    * Collect StepInsts to finish together with a finished StepInst.
    * If this Rendezvous is delegating then add all its other StepInsts to parStepInstsToMakeFinished.
    * parFinishedStepInst StepInst that is being finished.
    * parStepInstsToMakeFinished List to place StepInsts that should be marked finished.
    */
   protected void stepInstIsFinished(StepInst parFinishedStepInst, List parStepInstsToMakeFinished) {
      trcBef("stepInstIsFinished", this, parFinishedStepInst, parStepInstsToMakeFinished);
      if ( !isDelegating()) {
         trcAftNoException("stepInstIsFinished");
         return;
      }

      List stepInsts = getStepInstsAtr();
      int numS = stepInsts.size();
      for (int s=0; s < numS; s++) {
         StepInst stepInst = (StepInst)stepInsts.get(s);
         // Every member except the finished one, compared by identity, is queued to be finished.
         if ( stepInst != parFinishedStepInst) parStepInstsToMakeFinished.add(stepInst);
      }

      trcAftNoException("stepInstIsFinished");
   }


   /** If not already pre-rendezvous mark StepInst as a prerendez because
       it reached the point it cannot proceed beyond at rendezvous.
       Assumes object is locked.
       parPrerendezStepInst StepInst that reached the point it cannot proceed beyond at rendezvous.
   */
   void stepInstIsPreRendezIntern(StepInst parPrerendezStepInst) {
      assert checkIsLocked();

      // An already prerendezvous StepInst returns early, so each arrival lowers the outstanding
      // count only once.
      if ( parPrerendezStepInst.getStatusIntern() == StepInstStatus.prerendezvousCN)  return;

      stepInstIsPreRendez(parPrerendezStepInst);
   }

   /** Mark StepInst as a prerendezvous because
       at this Rendezvous it cannot proceed beyond.
       parPrerendezStepInst StepInst that is prerendezvous.
   */
   protected void stepInstIsPreRendez(StepInst parPrerendezStepInst) {
      // Only the outstanding count changes here; subclasses can override this to do more on
      // arrival.
      int numOutstanding = getNumOutstanding();
      setNumOutstanding(numOutstanding - 1);
   }

   public String toString() {
removed();
      return toStringImpl(this);
   }

   public static String toStringImpl(Rendezvous obj) {
removed();
      // Format is the runtime class name followed by the id in square brackets.
      return obj.getClass().getName()+"["+obj.getId()+"]";
   }

   /**
    * Used for the availability-failure debug lines, which also need StepInst.logAvailFail.
    */
   private static final Log log = LogManagerCls.findLog(Rendezvous.class);

   private static Log tracerLog = LogManagerFactory.get().find("mellano.bpm.Rendezvous");
   /**
    * Tracing runs only when allowed and the tracer log is at verbose level; the second argument is
    * the instance for instance methods and null for static ones.
    */
   private static void trcBef(String mthdName, Object firstConstructorArg, Object... args) {
      if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) Tracer.logBefore(tracerLog, "mellano.bpm.Rendezvous", mthdName, firstConstructorArg, args);
   }
   private static void trcAftNoException(String mthdName) {
      if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) Tracer.logAfterVoid(tracerLog, "mellano.bpm.Rendezvous", mthdName, null);
   }
   private static void trcAftNoException(String mthdName, Object returnObj) {
      if (Tracer.allowTracingCN && tracerLog.canLogVerbose()) Tracer.logAfter(tracerLog, "mellano.bpm.Rendezvous", mthdName, null, returnObj);
   }





   /**
    * Names the attribute used as primary key, the id that getRendezvous queries by.
    */
   public static final String atch$Rendezvous$PrimaryKey = "Id";

   /**
    * Always returns true so it can sit inside an assert; any failure has to come from the locker's
    * check.
    */
   boolean checkIsLocked() {
      LockerFactory.get().checkIsLocked(this);
      return true;
   }



   // BpmLockable methods.
   public String getIdForLogging() {removed(); return getId();}


   /**
    * Element type of the stored member list.
    */
   public static final String atch$StepInstsAtr$ElementType = "mellano.bpm.StepInst";


   /**
    * Instances come from the data manager in create, not from direct construction.
    */
   protected Rendezvous() {
      super();
   }


   /* Called on a newly created Rendezvous. */
   public void init() {
      // Runs after create has set the initial attributes.
      removed();
   }
}
