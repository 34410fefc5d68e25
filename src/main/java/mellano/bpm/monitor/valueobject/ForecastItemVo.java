/*
 * Serializable view of one node of a forecast tree, copied out of a Forecast when constructed. A
 * ProcForecast yields a process item carrying the process instance id and calendar names; a
 * StepForecast yields a step or subprocess-step item carrying the step instance id and any
 * override start time. Missing instances or calendars are replaced by localized messages, and
 * times are kept as epoch milliseconds with text getters for display.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.Step;
import mellano.bpm.SubprocessStep;
import mellano.bpm.forecast.Forecast;
import mellano.bpm.forecast.ForecastTimeType;
import mellano.bpm.forecast.ProcForecast;
import mellano.bpm.forecast.StepForecast;
import mellano.epi.util.DynamicLocalMsg;

import java.io.Serializable;
import java.util.Date;

public class ForecastItemVo implements Serializable
{
    static final long serialVersionUID = 1L;
    static DynamicLocalMsg msg = Msg.def;

    private String m_Objid;
    private String m_stepId;
    private String m_name;
    private ForecastItemType m_ItemType;
    private long m_StartTime;
    private String m_CalendarName;
    private ForecastTimeType m_StartTimeType;
    private long m_EndTime;
    private ForecastTimeType m_EndTimeType;
    private String m_Anomaly;
    private long m_OverrideStartTime;
    private String m_OverrideCalendarName;
    /**
     * Set to 0 by the constructor and changed only through setParent.
     */
    private int parent;

    /*--------------------------------- n'tors --------------------------------*/
    public ForecastItemVo( Forecast forecast )
    {
        //set the object id properly, if this is a process part of the forecast
        //tree - use procInst id, if not - use step inst id
        m_StartTime       = forecast.getStartTime();
        // Start and end types come from the forecast; a start type of overrideCN is what later
        // triggers the override start time for steps.
        m_StartTimeType   = forecast.getStartType();
        m_EndTime         = forecast.getEndTime();
        m_EndTimeType     = forecast.getEndType();
        m_Anomaly         = forecast.getAnomaly();
        // The step id is null when the forecast has no step, as a process forecast may.
        Step step = forecast.getStep();
        m_stepId           = step == null ? null : step.getId();
        m_name            = forecast.getName();

        // A forecast that is neither kind leaves the item type, object id and calendar name null.
        if ( forecast instanceof ProcForecast )
        {
            m_ItemType = ForecastItemType.processCN;
            ProcForecast procForecast = (ProcForecast) forecast;
            m_Objid = procForecast.getProcInst() != null ?
                      procForecast.getProcInst().getId() :
                      msg.get( 15 );
            m_CalendarName = procForecast.getCalendar() != null ?
                             procForecast.getCalendar().getCalendarName() :
                             msg.get( 11 );
            m_OverrideCalendarName = procForecast.getOverrideCalendar() != null ?
                                     procForecast.getOverrideCalendar().getCalendarName() :
                                     null;
        }
        else if ( forecast instanceof StepForecast )
        {
            // Step items get the same localized message that replaces a missing instance id, not a
            // calendar name.
            m_CalendarName = msg.get( 15 );
            StepForecast stepForecast = (StepForecast) forecast;
            m_Objid = stepForecast.getStepInst() != null ?
                      stepForecast.getStepInst().getId() :
                      msg.get( 15 );
            // Subprocess steps are told apart from ordinary steps by the runtime class of the
            // step.
            m_ItemType = (step instanceof SubprocessStep) ?
                         ForecastItemType.subprocessStepCN :
                         ForecastItemType.stepCN;
            // Keeps the start time as the override time only when the start type is override;
            // otherwise 0, which isOveride reads as no override.
            m_OverrideStartTime = m_StartTimeType == ForecastTimeType.overrideCN ?
                                  stepForecast.getStartTime() :
                                  0;
        }
        // Process items keep m_OverrideStartTime at 0, and step items keep m_OverrideCalendarName
        // null.
        parent = 0;
    }

    /*-------------------------------- gets/sets ------------------------------*/
    public String getObjid()
    {
        return m_Objid;
    }

    public void setObjid( String objid )
    {
        this.m_Objid = objid;
    }

    public String getName()
    {
        return m_name;
    }

    public void setStepId( String Id )
    {
        this.m_stepId = Id;
    }
    public String getStepId()
    {
        return this.m_stepId;
    }
    public void setName( String name )
    {
        this.m_name = name;
    }

    public ForecastItemType getType()
    {
        return m_ItemType;
    }

    public void setType( ForecastItemType itemType )
    {
        this.m_ItemType = itemType;
    }

    public long getStartTime()
    {
        return m_StartTime;
    }

    /**
     * Formats the start as a Date; a time of 0 is formatted as the epoch instant rather than being
     * shown as blank.
     */
    public String getStartTimeText()
    {
        return Forecast.toDateString( new Date( m_StartTime ) );
    }

    public void setStartTime( long startTime )
    {
        this.m_StartTime = startTime;
    }

    public ForecastTimeType getStartTimeType()
    {
        return m_StartTimeType;
    }

    public void setStartTimeType( ForecastTimeType startTimeType )
    {
        this.m_StartTimeType = startTimeType;
    }

    public long getEndTime()
    {
        return m_EndTime;
    }

    public String getEndTimeText()
    {
        return Forecast.toDateString( new Date( m_EndTime ) );
    }

    public void setEndTime( long endTime )
    {
        this.m_EndTime = endTime;
    }

    public ForecastTimeType getEndTimeType()
    {
        return m_EndTimeType;
    }

    public void setEndTimeType( ForecastTimeType endTimeType )
    {
        this.m_EndTimeType = endTimeType;
    }

    public String getAnomaly()
    {
        return m_Anomaly;
    }

    public void setAnomaly( String anomaly )
    {
        this.m_Anomaly = anomaly;
    }

    public ForecastItemType getItemType()
    {
        return m_ItemType;
    }

    public void setItemType( ForecastItemType itemType )
    {
        this.m_ItemType = itemType;
    }

    public long getOverrideStartTime()
    {
        return m_OverrideStartTime;
    }

    public String getOverrideStartTimeText()
    {
        return Forecast.toDateString( new Date( m_OverrideStartTime ) );
    }

    public void setOverrideStartTime( long overrideStartTime )
    {
        this.m_OverrideStartTime = overrideStartTime;
    }

    public String getOverrideCalendarName()
    {
        return m_OverrideCalendarName;
    }

    public void setOverrideCalendarName( String overrideCalendarName )
    {
        this.m_OverrideCalendarName = overrideCalendarName;
    }

    public String getCalendarName()
    {
        return m_CalendarName;
    }

    public void setCalendarName( String calendarName )
    {
        this.m_CalendarName = calendarName;
    }

    /**
     * Decides whether this item has an override: plain steps check the override start time, every
     * other kind checks for a non-empty override calendar name.
     */
    public boolean isOveride()
    {
        boolean retVal = false;
        // Only stepCN is tested here, so subprocess-step items fall into the calendar branch, and
        // their override calendar stays null unless it is set later.
        if ( m_ItemType == ForecastItemType.stepCN )
        {
            if ( m_OverrideStartTime != 0 )
            {
                retVal = true;
            }
        }
        else
        {
            // A process item with an override calendar returns true; null or empty gives false.
            if ( m_OverrideCalendarName != null &&
                 !"".equals( m_OverrideCalendarName ) )
            {
                retVal = true;
            }
        }
        return retVal;
    }

    public int getParent()
    {
        return parent;

    }
    public void setParent ( int i )
    {
        this.parent = i;
    }

}
