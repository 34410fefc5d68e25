package mellano.bpm.ejb;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable request that pairs an AlarmInstAction with an optional AlarmInstFilter and an
 * optional due date, each of which may be null.
 */
public class AlarmInstResetInput implements Serializable
{
	private static final long serialVersionUID = 1L;

	private AlarmInstAction action;
	private AlarmInstFilter filter;
	private Date dueDate;

	public AlarmInstResetInput(AlarmInstAction action)
	{
		this.action = action;
	}

	public AlarmInstResetInput(AlarmInstAction action, AlarmInstFilter filter)
	{
		this.action = action;
		this.filter = filter;
	}

	/**
	 * Constructor for the set action with a due date: the action is fixed to setCN and cannot be
	 * passed in.
	 */
	public AlarmInstResetInput(AlarmInstFilter filter, Date dueDate)
	{
		action = AlarmInstAction.setCN;
		this.filter = filter;
		this.dueDate = dueDate;
	}

	public void setAction(AlarmInstAction action)
	{
		this.action = action;
	}

	public void setFilter(AlarmInstFilter filter)
	{
		this.filter = filter;
	}

	public void setDueDate(Date dueDate)
	{
		this.dueDate = dueDate;
	}

	public AlarmInstAction getAction()
	{
		return action;
	}

	public AlarmInstFilter getFilter()
	{
		return filter;
	}

	public Date getDueDate()
	{
		return dueDate;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("AlarmInstResetInput[");
		boolean appendDelimiter = false;
		if (action != null)
		{
			buf.append("action=");
			buf.append(action);
			appendDelimiter = true;
		}
		
		if (filter != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("filter=");
			buf.append(filter);
			appendDelimiter = true;
		}
		
		// The due date is the last entry, so the flag is not updated afterwards; with only a due
		// date, the result is AlarmInstResetInput[dueDate=...].
		if (dueDate != null)
		{
			if (appendDelimiter)
				buf.append(',');
			buf.append("dueDate=");
			buf.append(dueDate);
		}

		buf.append("]");
		return buf.toString();
	}

}
