package mellano.bpm;

import mellano.bpm.lite.LiteBusProcElemInfo;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.util.params.StringHolder;
import mellano.epi.xml.XmlWrapup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
Base class for business process elements.
*/
public abstract class BusProcElem implements HasId, XmlWrapup, LiteBusProcElemInfo
{
	/** pattern used in dealing with constant expressions */
	private static final String QUOTE = "\"";

	/** pattern used in dealing with constant expressions */
	private static final String JAVA_EXPR_PREFIX = "<%";

	/** pattern used in dealing with constant expressions */
	private static final String JAVA_EXPR_SUFFIX = "%>";

	/** pattern used in dealing with constant expressions */
	private static final Pattern constantExprPatternCN = Pattern.compile( "^" + JAVA_EXPR_PREFIX + QUOTE + "([^\"]*)" + QUOTE + JAVA_EXPR_SUFFIX + "$");

	/**
	 * Shared by all elements; replaceable through setHookForDisabledJms, mainly as a seam for
	 * tests.
	 */
	private static HookForDisabledJms s_DisabledJmsHook = new ExecDomainDrivenHookForDisabledJms();

	protected BusProcElem()
	{
	}

	/**
	 * Description is empty rather than null until set; name and id stay null.
	 */
	private String description = "";
	private String assigneeExpr;               // String declaring the Assignee, if any
	private boolean isConstantAssignee;        // true if the assignee is a constant
	private String constantAssignee;           // if isConstantAssignee is true, this holds the constant assignee
	private AssigneeType assigneeType = AssigneeType.noneCN; // as in AssigneeType_none
	private String id;
	private String objid;
	private String name;

	private TimeType timeType = TimeType.businessCN; // business by default

	private boolean assigneeExprIsOverridden;
	private ContextObject[] entryContext;
	private ContextMapping[] entryContextMap;

	public String getId()
	{
		return id;
	}

	public void setId( String id)
	{
		this.id = id;
	}

	public String getObjid()
	{
		return objid;
	}

	void setObjid( String objid)
	{
		this.objid = objid;
	}

	/**
	Gets the unit type for overdue
	*/
	public abstract TimeUnitType getOverdueUnitType();

	/**
	Gets the start type for overdue
	*/
	public abstract AlarmTriggerOccurrence getOverdueStartType();

	/**
	Gets the elapsed time for overdue
	*/
	public abstract long getOverdueTime();

	/**
	 Gets the name of this element; null until set.
	*/
	public String getName()
	{
		return name;
	}

	public void setName( String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description)
	{
		this.description = description;
	}

	public TimeType getTimeType()
	{
		return timeType;
	}

	public void setTimeType( TimeType timeType)
	{
		this.timeType = timeType;
	}

	/**
	 Returns current value of assignee type attribute
	*/
	public AssigneeType getAssigneeType()
	{
		return this.assigneeType;
	}

	/**
	 Sets new value for assignee type attribute
	*/
	public void setAssigneeType( AssigneeType val)
	{
		// A JMS assignee is replaced only when the hook reports JMS disabled for this element.
		boolean needsAlternateAssignee = (val == AssigneeType.jmsCN) && !s_DisabledJmsHook.isJmsEnabled(this);

		if (!needsAlternateAssignee)
		{
			this.assigneeType = val;
		}
		else
		{
			this.assigneeType = s_DisabledJmsHook.getSubstAssigneeType(this);

			String assigneeFromConfig = s_DisabledJmsHook.getSubstAssigneeValue(this);
			if ( ( this.assigneeType == AssigneeType.userCN)
				 ||
				 ( this.assigneeType == AssigneeType.groupCN)
			)
			{
				// Set even when no configured value exists, so later setAssigneeExpr calls cannot
				// overwrite the substitution.
				assigneeExprIsOverridden = true;
				if ( assigneeFromConfig != null)
				{
					// An unquoted value is quoted so the result matches the constant pattern, e.g.
					// admin becomes <%"admin"%>.
					if (!assigneeFromConfig.startsWith( QUOTE))
					{
						assigneeFromConfig = QUOTE + assigneeFromConfig + QUOTE;
					}
					assigneeExpr = JAVA_EXPR_PREFIX + assigneeFromConfig + JAVA_EXPR_SUFFIX;
				}
			}
		}
	}

	boolean isAssigneeExprOverridden()
	{
		return assigneeExprIsOverridden;
	}

	/**
	 Returns the expression declaring the assignee, if any.
	*/
	public String getAssigneeExpr()
	{
		return assigneeExpr;
	}

	/**
	 Sets the assignee expression, unless it was overridden by the substitution for disabled JMS.
	*/
	public void setAssigneeExpr( String assigneeExpr)
	{
		// Once substituted for disabled JMS, the expression stays fixed.
		if ( ! assigneeExprIsOverridden)
		{
			this.assigneeExpr = assigneeExpr;
		}
	}



	/**
	 Determines whether a string is a constant expression.
	 If the expression is null, returns true.
	 If the expression matches "<%"TEXT"%>", returns true and stores TEXT, stripped of the quotes, in o_constantVal.value.
	*/
	public static boolean isConstantExpr( String expr, StringHolder o_constantVal)
	{
		// A null expression counts as constant while leaving o_constantVal untouched.
		boolean isConstant = ( expr == null);
		if (expr != null)
		{
			Matcher m = constantExprPatternCN.matcher( expr);
			if ( m.matches())
			{
				isConstant = true;
				o_constantVal.value = m.group(1);
				// Only reassigns the local parameter, so the caller's holder still keeps the
				// matched text.
				if ( expr.equals(""))
				{
					o_constantVal = null;
				}
			}
		}

		return isConstant;
	}

	/**
	 Return the calendar associated with the step. The mechanism for setting the calendar is implementation-specific.
	 @return null if there is no calendar, otherwise the BizCalendar for this step.
	*/
	public abstract BizCalendar getCalendar();


	public String toString()
	{
		if ( name == null)
		{
			return super.toString();
		}
		return name;
	}

	/**
	 * Returns the id of this element.
	 */
	public String getIdForLogging()
	{
		return getId();
	}

	/**
	 * This method should be invoked only when it is known that isConstantAssignee() is true.
	 * If invoked incorrectly, will throw EpiIllegalStateException.
	 */
	public String getAssignee()
	{

		// isConstantAssignee is set only by endData, so call this after endData has run.
		if ( isConstantAssignee)
		{
			return constantAssignee;
		}
		String msg = Msg.def.get(531, toString(), assigneeExpr);
		throw new EpiIllegalStateException( msg);
	}



	public ContextObject[] getEntryContext()
	{
	    return entryContext;
	}

	public void setEntryContext(ContextObject[] newval)
	{
	    entryContext = newval;
	}

	public ContextMapping[] getEntryContextMap()
	{
	    return entryContextMap;
	}

	public void setEntryContextMap(ContextMapping[] newval)
	{
	    entryContextMap = newval;
	}



	public boolean isConstantAssignee()
	{
		return isConstantAssignee;
	}

	public abstract BusinessProcess getBusProc();

	/**
	 * Call after all attributes are loaded; it caches whether the assignee is constant.
	 */
	public void endData()
	{
		if ( ( getAssigneeType() == AssigneeType.userCN) || ( getAssigneeType() == AssigneeType.groupCN))
		{
			StringHolder constantVal_H = new StringHolder();
			isConstantAssignee = isConstantExpr( assigneeExpr, constantVal_H);
			if ( isConstantAssignee)
			{
				constantAssignee = constantVal_H.value;
			}
		}
		else
		{
			// Types other than user and group need no expression, so they are treated as constant
			// with a null assignee.
			isConstantAssignee = true;
			// nothing to set
		}
	}


	public interface HookForDisabledJms
	{
		boolean isJmsEnabled(BusProcElem busProcElem);
		AssigneeType getSubstAssigneeType(BusProcElem busProcElem);
		String getSubstAssigneeValue(BusProcElem busProcElem);
	}


	/** An implementation that derives values from the configured execution domains.*/
	private static class ExecDomainDrivenHookForDisabledJms implements HookForDisabledJms
	{
		public boolean isJmsEnabled(BusProcElem busProcElem)
		{
			return ExecutionDomainsCls.isJmsEnabled();
		}

		public AssigneeType getSubstAssigneeType(BusProcElem busProcElem)
		{
			return ExecutionDomainsCls.getDefaultAssigneeType();
		}

		public String getSubstAssigneeValue(BusProcElem busProcElem)
		{
			return ExecutionDomainsCls.getDefaultAssigneeString();
		}

	}


	/** Replaces the hook consulted when JMS assignment is disabled. */
	public static void setHookForDisabledJms(HookForDisabledJms newHook)
	{
		s_DisabledJmsHook = newHook;
	}

	/** Returns the hook consulted when JMS assignment is disabled. */
	public static HookForDisabledJms getHookForDisabledJms()
	{
		return s_DisabledJmsHook;
	}

    public abstract boolean isDynamicInstantiation();
    InstantiationPolicy getInstantiationPolicy()
    {
        // Both policies are shared singleton instances.
        return isDynamicInstantiation() ? InstantiationPolicyDynamic.sgl : InstantiationPolicyStatic.sgl;
    }
}
