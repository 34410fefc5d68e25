package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;
import mellano.epi.event.Exportable;

import com.mellano.aif.notify.PublishedEvent;

/**
 * ForecastMissedEvent represents the exported event "Forecast missed".  It
 * records the <code>ProcInst</code> that missed its forecast.
 */
public class ForecastMissedEvent extends BpmEvent implements Exportable
{
	/**
	 * The event type is created once, when the class is loaded, and is shared by all instances.
	 */
	public static final EventType type = EventManagerFactory.get().
	createEventType(ForecastMissedEvent.class);
	
	/** The <code>ProcInst</code> that missed its forecast. */
	private ProcInst procInst;
	
    public ForecastMissedEvent(ProcInst procInst)
    {
        super();
        // The null check applies only when assertions are enabled; otherwise a null procInst fails
        // later, when the event is published.
        assert procInst != null:"null 'procInst' argument";
        this.procInst = procInst;
    }

   	/**
	 * @return the <code>ProcInst</code> that missed its forecast.
	 */
	public ProcInst getProcInst()
	{
		return procInst;
	}

    public EventType getEventType()
    {
        return type;
    }
	
	/**
	 * @see mellano.bpm.event.BpmEvent#evaluateExportedEvents()
	 */
	protected void evaluateExportedEvents() {
		evaluateExportedEvent(procInst);
	}

   /**
    * Called by BpmEvent to prepare <code>PublishedEvent</code> for publication */
	protected void setEventSpecificProperties(PublishedEvent publishedEvent, int step) {
		// Entity type "ProcInst" with the instance id; the procInst, parent and root inputs are
		// attached under their standard keys.
		publishedEvent.setEntityId(procInst.getId());
		publishedEvent.setEntityType("ProcInst");
        ProcInstInput procInstInput = ExportedEventsUtils.toProcInstInput(procInst);
        ExportedEventsUtils.setProcInstProperties(publishedEvent, procInstInput);
	}

}
