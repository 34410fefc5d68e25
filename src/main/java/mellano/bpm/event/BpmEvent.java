package mellano.bpm.event;

import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcExecutor;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstElem;
import mellano.bpm.StepInst;
import mellano.epi.error.EpiRuntimeException;
import mellano.epi.event.Event;
import mellano.epi.event.EventConsumer;
import mellano.epi.event.ExportedEventsConsumer;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

import com.mellano.aif.notify.EventPublisher;
import com.mellano.aif.notify.PublishedEvent;

import java.util.Map;

/**
 * Base of the events the process engine reports.
 * <p>
 * An event whose class a process exports (see {@link ExportedEventsPolicy}) reaches the
 * exported-events consumer, which hands it back here: the event evaluates, for the process
 * elements it is about, whether their process exports it and publishes a
 * {@link PublishedEvent} for each that does.
 */
public abstract class BpmEvent extends Event
{
  private static final Log log = LogManagerFactory.get().find(BpmEvent.class);

  static {
    // Every event of an exported class passes through this listener once.
    ExportedEventsConsumer.addExportListener(new ExportListener());
  }

  protected BpmEvent()
  {
  }

  protected StringBuffer toStringBuffer()
  {
    return super.toStringBuffer();
  }

  /**
   * Evaluates whether this event should be exported and exports it. Exportable subclasses
   * override this and call one of the evaluateExportedEvent methods.
   */
  protected void evaluateExportedEvents()
  {
    // This base logs an error instead of exporting, so an exported class that does not override it
    // publishes nothing.
    log.error(Msg.def.get(Msg.expEvaluateExportedEventsNotOverriddenCN, getClass().getName()));
  }

  /**
   * Sets the properties of the published event that are specific to this event.
   * @param publishedEvent the event to publish
   * @param index the index of the exported element, as passed to
   *        {@link #evaluateExportedEvents(ProcInstElemTarget[])}; 0 for a single element
   */
  protected void setEventSpecificProperties(PublishedEvent publishedEvent, int index)
  {
    // An override is needed whenever an evaluateExportedEvent method is called, or the published
    // event carries no event-specific properties.
    log.error(Msg.def.get(Msg.expSetEventSpecificPropertiesNotOverriddenCN, getClass().getName()));
  }

  /**
   * Exports this event for a process instance, if its process exports this event class: a root
   * instance among its root process events, a subprocess instance among its subprocess events.
   */
  protected void evaluateExportedEvent(ProcInst procInst)
  {
    BusinessProcess busProc = procInst.getBusProc();
    // An instance without a parent is a root and is looked up among the root process events; any
    // other among the subprocess events.
    boolean isRoot = procInst.getParentProcInst() == null;
    ExportableEvent exportable = isRoot
                                 ? busProc.getRootProcessExportedEvent(getClass())
                                 : busProc.getSubprocessExportedEvent(getClass());
    // Not exported: only a debug line, with nothing published and no custom properties applied.
    if (exportable == null) {
      logNotExported(procInst);
      return;
    }
    PublishedEvent publishedEvent = createPublishedEvent();
    // Event-specific properties are set before the map is taken, so the custom property mapping
    // sees them.
    setEventSpecificProperties(publishedEvent, 0);
    Map customProperties = ExportedEventsUtils.asPropertiesMap(publishedEvent);
    ProcExecutor procExecutor = busProc.getProcExecutor();
    if (isRoot) {
      procExecutor.applyRootProcExportedEventMap(procInst, getClass(), customProperties);
    }
    else {
      procExecutor.applySubprocExportedEventMap(procInst, getClass(), customProperties);
    }
    // Published only after the custom properties have been applied to the event.
    publish(publishedEvent, procInst);
  }

  /**
   * Exports this event for a step instance, if the process of its step exports this event class
   * among its step events.
   */
  protected void evaluateExportedEvent(StepInst stepInst)
  {
    BusinessProcess busProc = stepInst.getStep().getParentProcess();
    ExportableEvent exportable = busProc.getStepExportedEvent(getClass());
    if (exportable == null) {
      logNotExported(stepInst);
      return;
    }
    PublishedEvent publishedEvent = createPublishedEvent();
    setEventSpecificProperties(publishedEvent, 0);
    Map customProperties = ExportedEventsUtils.asPropertiesMap(publishedEvent);
    busProc.getProcExecutor().applyStepExportedEventMap(stepInst, getClass(), customProperties);
    publish(publishedEvent, stepInst);
  }

  /**
   * Exports this event once for each target whose process exports it: a step instance (or a
   * target not instantiated yet) among the step events of the process of its step, a subprocess
   * instance among its subprocess events. The index passed to
   * {@link #setEventSpecificProperties} is the target's index.
   */
  protected void evaluateExportedEvents(ProcInstElemTarget[] targets)
  {
    int numExported = 0;
    // An empty array publishes nothing and logs the not-exported line once.
    for (int i = 0; i < targets.length; i++) {
      ProcInstElemTarget target = targets[i];
      ProcInstElem elem = target.getElement();
      ProcInst procInst = target.getProcInst();
      BusinessProcess busProc;
      ExportableEvent exportable;
      // A target carrying a process instance counts as a subprocess; otherwise its step's process
      // decides, even if no step instance exists yet.
      if (procInst != null) {
        busProc = procInst.getBusProc();
        exportable = busProc.getSubprocessExportedEvent(getClass());
      }
      else {
        busProc = target.getStep().getParentProcess();
        exportable = busProc.getStepExportedEvent(getClass());
      }
      if (exportable == null) {
        continue;
      }
      PublishedEvent publishedEvent = createPublishedEvent();
      // i is the position in the whole array, skipped targets included, so subclasses can index
      // their own parallel data with it.
      setEventSpecificProperties(publishedEvent, i);
      Map customProperties = ExportedEventsUtils.asPropertiesMap(publishedEvent);
      ProcExecutor procExecutor = busProc.getProcExecutor();
      // Custom properties are evaluated against an existing element only.
      if (procInst != null) {
        procExecutor.applySubprocExportedEventMap(procInst, getClass(), customProperties);
      }
      else if (target.getStepInst() != null) {
        procExecutor.applyStepExportedEventMap(target.getStepInst(), getClass(), customProperties);
      }
      publish(publishedEvent, elem);
      numExported++;
    }
    // Logged only when no target at all was exported.
    if (numExported == 0 && log.canLogDebug()) {
      log.debug(Msg.def.get(Msg.dbgEventsNotExportedCN, toString()));
    }
  }

  /**
   * The published event carries the exported name of this event's class.
   */
  private PublishedEvent createPublishedEvent()
  {
    return new PublishedEvent(ExportedEventsUtils.getExportedName(getClass()));
  }

  private void publish(PublishedEvent publishedEvent, Object elem)
  {
    try {
      EventPublisher.publish(publishedEvent);
    }
    catch (RuntimeException e) {
      // Runtime exceptions pass unchanged; checked ones are wrapped below, so callers declare
      // nothing.
      throw e;
    }
    catch (Exception e) {
      throw new EpiRuntimeException(e.getMessage(), e);
    }
    // Reached only when publishing did not throw.
    if (log.canLogDebug()) {
      log.debug(Msg.def.get(Msg.dbgEventExportedCN, publishedEvent.toString(), String.valueOf(elem)));
    }
  }

  private void logNotExported(Object elem)
  {
    if (log.canLogDebug()) {
      log.debug(Msg.def.get(Msg.dbgEventNotExportedCN, toString(), String.valueOf(elem)));
    }
  }

  /**
   * Receives from the exported-events consumer the events of the classes some process exports.
   */
  private static class ExportListener implements EventConsumer
  {
    public void eventAvailable(Event event)
    {
      // Events of any other class are ignored.
      if (event instanceof BpmEvent) {
        ((BpmEvent)event).evaluateExportedEvents();
      }
    }
  }
}
