package mellano.bpm.ejb;

import mellano.bpm.AlarmTargetOccurrence;
import mellano.bpm.AlarmTriggerOccurrence;

import java.io.Serializable;

/**
 * Serializable holder of optional alarm-instance attributes: side, alarm and step identifiers,
 * trigger and target occurrence, and status. Every field starts as null, meaning not set, and has
 * a plain getter and setter. No field is validated or linked to another. toString lists only the
 * fields that are set.
 */
public class AlarmInstFilter implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String alarmInstId;
	private String alarmId;
	private String alarmObjId;
	private AlarmInstSide side;
	private AlarmTriggerOccurrence triggerOccurrence;
	private AlarmTargetOccurrence targetOccurrence;
	private String stepId;
	private String stepObjId;
	private String stepName;
	private String stepInstId;
	private AlarmInstStatus status;

	public AlarmInstFilter()
	{
	}

	/**
	 * Convenience constructor that sets only the side and leaves every other field null.
	 */
	public AlarmInstFilter(AlarmInstSide side)
	{
		this.side = side;
	}

	public void setAlarmInstId(String alarmInstId)
	{
		this.alarmInstId = alarmInstId;
	}

	public void setAlarmId(String alarmId)
	{
		this.alarmId = alarmId;
	}

	public void setAlarmObjId(String alarmObjId)
	{
		this.alarmObjId = alarmObjId;
	}

	public void setSide(AlarmInstSide side)
	{
		this.side = side;
	}

	public void setTriggerOccurrence(AlarmTriggerOccurrence triggerOccurrence)
	{
		this.triggerOccurrence = triggerOccurrence;
	}

	public void setTargetOccurrence(AlarmTargetOccurrence targetOccurrence)
	{
		this.targetOccurrence = targetOccurrence;
	}

	public void setStepId(String stepId)
	{
		this.stepId = stepId;
	}

	public void setStepObjId(String stepObjId)
	{
		this.stepObjId = stepObjId;
	}

	public void setStepName (String stepName)
	{
		this.stepName = stepName;
	}
	
	public void setStepInstId(String stepInstId)
	{
		this.stepInstId = stepInstId;
	}

	public void setStatus(AlarmInstStatus status)
	{
		this.status = status;
	}

	public String getAlarmInstId()
	{
		return alarmInstId;
	}

	public String getAlarmId()
	{
		return alarmId;
	}

	public String getAlarmObjId()
	{
		return alarmObjId;
	}

	public AlarmInstSide getSide()
	{
		return side;
	}

	public AlarmTriggerOccurrence getTriggerOccurrence()
	{
		return triggerOccurrence;
	}

	public AlarmTargetOccurrence getTargetOccurrence()
	{
		return targetOccurrence;
	}

	public String getStepId()
	{
		return stepId;
	}

	public String getStepObjId()
	{
		return stepObjId;
	}

	public String getStepName()
	{
		return stepName;
	}
	
	public String getStepInstId()
	{
		return stepInstId;
	}

	public AlarmInstStatus getStatus()
	{
		return status;
	}

	/**
	 * Builds a bracketed, comma-separated list of the non-null fields. For example, with side
	 * triggerCN and status triggeredCN set, the result is
	 * AlarmInstFilter[side=trigger,status=triggered], and with nothing set it is
	 * AlarmInstFilter[].
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("AlarmInstFilter[");
		// The flag becomes true after the first field is written, so a comma goes only between
		// entries and never before the first one.
		boolean appendDelimiter = false;
		if (side != null)
		{
			buf.append("side=");
			buf.append(side);
			appendDelimiter = true;
		}
		
		// The output order is fixed here and differs from the declaration order: alarmId comes
		// before alarmInstId, and stepName comes before stepObjId.
		if (alarmId != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("alarmId=");
			buf.append(alarmId);
			appendDelimiter = true;
		}

		if (alarmInstId != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("alarmInstId=");
			buf.append(alarmInstId);
			appendDelimiter = true;
		}

		if (alarmObjId != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("alarmObjId=");
			buf.append(alarmObjId);
			appendDelimiter = true;
		}

		if (triggerOccurrence != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("triggerOccurrence=");
			buf.append(triggerOccurrence);
			appendDelimiter = true;
		}
		
		if (targetOccurrence != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("targetOccurrence=");
			buf.append(targetOccurrence);
			appendDelimiter = true;
		}
		
		if (stepId != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("stepId=");
			buf.append(stepId);
			appendDelimiter = true;
		}
		
		if (stepName != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("stepName=");
			buf.append(stepName);
			appendDelimiter = true;
		}
		
		if (stepObjId != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("stepObjId=");
			buf.append(stepObjId);
			appendDelimiter = true;
		}
		
		if (stepInstId != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("stepInstId=");
			buf.append(stepInstId);
			appendDelimiter = true;
		}
		
		if (status != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("status=");
			buf.append(status);
			appendDelimiter = true;
		}
		
		buf.append("]");
		return buf.toString();
	}

}
