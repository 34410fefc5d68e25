/*
 * A BpmEvent holding one process instance, checked non-null by assertion. It creates its EventType
 * once at class load and, unlike ForecastMissedEvent, defines no exported-event handling.
 */
package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventType;

public class ForecastRunEvent extends BpmEvent
{
	public static final EventType type = EventManagerFactory.get().createEventType(ForecastRunEvent.class);
	
	private ProcInst procInst;
    
    public ForecastRunEvent(ProcInst procInst)
    {
        super();
        assert procInst != null:"null 'procInst' argument";
        this.procInst = procInst;
    }

	public ProcInst getProcInst()
	{
		return procInst;
	}

    public EventType getEventType()
    {
        return type;
    }
}
