/*
 * Applies a batch of alarm-instance reset requests to one step instance. Each request is first
 * checked and turned into an ActionInfo, and then each is run in order against the alarm instances
 * that the step triggers, is targeted by, or both. The current date is read once, only when some
 * request retriggers or filters on triggered or expired status, and all runs share it.
 * AlarmInstsInfo caches the step's alarm-instance collections and records which request handled
 * each instance, so a later request reaching the same instance must be equivalent or the call
 * fails. The actions set, clear or recompute an instance's due date.
 */
package mellano.bpm.ejb;

import mellano.bpm.Alarm;
import mellano.bpm.AlarmInst;
import mellano.bpm.BpmOpFailedException;
import mellano.bpm.Step;
import mellano.bpm.StepInst;
import mellano.bpm.TimeCalculator;
import mellano.bpm.TimeCalculatorFactory;
import mellano.bpm.TimeType;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.util.TimeManagerFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class AlarmInstUtil
{
    /**
     * All requests are built and checked before any runs, so a malformed request throws before any
     * due date changes; a conflict found while running can still leave earlier instances already
     * changed.
     */
    static void resetAlarmInsts( StepInst stepInst, AlarmInstResetInput[] alarmInstResetInputs )
	throws BpmOpFailedException
    {

	if( alarmInstResetInputs == null )
	    throw new EpiIllegalArgumentException( Msg.def.get( 16 ) );

	if( log.canLogDebug() )
	    log.debug( "AlarmInstUtil: resetAlarmInsts called for " + stepInst.getId() +
		    " with " + Arrays.asList( alarmInstResetInputs ) );

	ActionInfo[] actions = new ActionInfo[ alarmInstResetInputs.length ];

	boolean requiresCurrentDate = false;

	for( int i = 0; i < alarmInstResetInputs.length; i++ )
	{
	    actions[ i ] = new ActionInfo( alarmInstResetInputs[ i ] );
	    requiresCurrentDate |= actions[ i ].requiresCurrentDate();
	}

	// now stays null unless needed: only retrigger actions and triggered or expired status filters
	// read it, and those are exactly what requiresCurrentDate reports.
	Date now = requiresCurrentDate ? TimeManagerFactory.get().getCurrentDate() : null;

	// One info object is shared by every action, so detecting a handled instance spans the whole
	// batch, not just one request.
	AlarmInstsInfo info = new AlarmInstsInfo( stepInst );

	for( int i = 0; i < actions.length; i++ )
	    actions[ i ].run( stepInst, info, now );
    }

    /**
     * Unlike the other overload, a null array is a no-op here. Any exception, including unchecked
     * ones, is either only logged when ignoreErrors is true or rethrown wrapped in
     * BpmOpFailedException.
     */
    static void resetAlarmInsts( StepInst stepInst, AlarmInstResetInput[] alarmInstResetInputs,
	    boolean ignoreErrors ) throws BpmOpFailedException
    {

	if( alarmInstResetInputs == null )
	    return;

	try
	{
	    resetAlarmInsts( stepInst, alarmInstResetInputs );
	}
	catch( Exception e )
	{
	    String msg = Msg.def.get( 7, stepInst.getId() );

	    if( ignoreErrors )
	    {
		if( log.canLogError() )
		    log.error( msg, e );
	    }
	    else
		throw new BpmOpFailedException( msg, e, stepInst.getId() );
	}
    }

    /**
     * Each collection field stays null until first asked for, so each is fetched from the step
     * instance at most once per reset call.
     */
    private static class AlarmInstsInfo
    {
	AlarmInstsInfo( StepInst stepInst )
	{
	    this.stepInst = stepInst;
	}

	private Collection getAlarmInstsTriggeredByMe()
	{
	    if( alarmInstsTriggeredByMe == null )
		alarmInstsTriggeredByMe = stepInst.getAlarmInstsTriggeredByMe();
	    return alarmInstsTriggeredByMe;
	}

	private Collection getAlarmInstsTargetingMe()
	{
	    if( alarmInstsTargetingMe == null )
		alarmInstsTargetingMe = stepInst.getAlarmInstsTargetingMe();
	    return alarmInstsTargetingMe;
	}

	/**
	 * The result may be one of the two underlying collections itself when the other is empty.
	 */
	private Collection getAlarmInstsForMe()
	{
	    if( alarmInstsForMe == null )
		alarmInstsForMe = AlarmInstUtil.union( getAlarmInstsTriggeredByMe(),
			getAlarmInstsTargetingMe() );
	    return alarmInstsForMe;
	}

	/**
	 * A null side means both sides; any other side value throws.
	 */
	Collection getAlarmInsts( AlarmInstSide side )
	{
	    if( side == AlarmInstSide.triggerCN )
		return getAlarmInstsTriggeredByMe();
	    else if( side == AlarmInstSide.targetCN )
		return getAlarmInstsTargetingMe();
	    else if( side == null )
		return getAlarmInstsForMe();
	    else
		throw new EpiIllegalStateException( Msg.def.get( 12, side.toString() ) );
	}

	/**
	 * Returns the ActionInfo previously recorded for this instance, or null on first handling; the
	 * new one replaces it either way.
	 */
	ActionInfo addHandledAlarmInst( AlarmInst alarmInst, ActionInfo actionInfo )
	{
	    if( handledAlarmInsts == null )
		handledAlarmInsts = new HashMap();
	    return (ActionInfo)handledAlarmInsts.put( alarmInst, actionInfo );
	}

	private StepInst stepInst;

	private Collection alarmInstsTriggeredByMe;
	private Collection alarmInstsTargetingMe;
	private Collection alarmInstsForMe;
	private Map handledAlarmInsts;
    }

    private static class ActionInfo
    {
	ActionInfo( AlarmInstResetInput alarmInstResetInput )
	{
	    if( alarmInstResetInput == null )
		throw new EpiIllegalArgumentException( Msg.def.get( 16 ) );

	    input = alarmInstResetInput;

	    action = input.getAction();

	    if( action == null )
		throw new EpiIllegalStateException( Msg.def.get( 15 ) );

	    // Only the set action may carry a due date; giving one with retrigger or cancel is
	    // rejected.
	    if( action != AlarmInstAction.setCN && alarmInstResetInput.getDueDate() != null )
		throw new EpiIllegalArgumentException( Msg.def.get( 10 ) );

	    filter = alarmInstResetInput.getFilter();

	    if( filter != null )
	    {
		side = filter.getSide();
		status = filter.getStatus();

		// Each counter adds 1 per filter key given. The check allows instance or alarm keys only
		// without side, occurrence, step or step-instance keys, and at most one of the
		// alarm-instance, alarm, step and step-instance keys in total. Example: alarmInstId plus
		// side gives (1+0)*(1+0+0+0)=1>0 and throws; stepName plus side gives a product of 0 and a
		// sum of 1 and passes; alarmId plus alarmObjId gives alarmSet 2 and throws.
		alarmInstSet = toInt( filter.getAlarmInstId() );

		alarmSet = toInt( filter.getAlarmId() ) +
			toInt( filter.getAlarmObjId() );

		sideSet = toInt( filter.getSide() );

		typeSet = Math.max( toInt( filter.getTriggerOccurrence() ),
			toInt( filter.getTargetOccurrence() ) );

		stepSet  = toInt( filter.getStepId() ) +
			toInt( filter.getStepObjId() ) +
			toInt( filter.getStepName() );

		stepInstSet = toInt( filter.getStepInstId() );

		if( ( alarmInstSet + alarmSet ) * ( sideSet + typeSet + stepSet + stepInstSet ) > 0 ||
			alarmInstSet + alarmSet + stepSet + stepInstSet > 1 )
		    throw new EpiIllegalArgumentException( Msg.def.get( 11 ) );
	    }
	}

	void run( StepInst stepInst, AlarmInstsInfo info, Date now )
	{
	    // The side filter chooses which collection is scanned, so it needs no separate check in
	    // matchAlarmInstFilter.
	    Collection alarmInsts = info.getAlarmInsts( side );
	    Iterator iter = alarmInsts.iterator();
	    while( iter.hasNext() )
	    {
		AlarmInst alarmInst = (AlarmInst)iter.next();

		if( !matchAlarmInstFilter( stepInst, alarmInst, now ) )
		{
		    if( log.canLogDebug() )
			log.debug( "AlarmInstUtil: AlarmInst " + alarmInst +
			    " did not match the filter " + filter +
			    " for stepInst " + stepInst.getId() );
		    continue;
		}

		// Recording the instance before acting lets a later request in the same batch see it.
		ActionInfo previous = info.addHandledAlarmInst( alarmInst, this );
		if( previous != null )
		{
		    // An equivalent repeat is skipped rather than applied again; a conflicting one aborts
		    // the whole call.
		    if( isEquivalent( previous ) )
		    {
			if( log.canLogDebug() )
			    log.debug( "AlarmInstUtil: " + alarmInst + " already handled" );
		    }
		    else
			throw new EpiIllegalArgumentException( Msg.def.get( 0,
				alarmInst.getId(), previous.input.toString(), input.toString() ) );
		}
		else
		{
		    Alarm alarm = alarmInst.getAlarm();

		    switch( action.value )
		    {
			case AlarmInstAction.retriggerEnumValCN:
			    // Retrigger acts only on instances that have an alarm and have either never
			    // triggered or whose alarm allows retriggering; force retrigger drops the second
			    // condition.
			    if( alarm != null &&
				( !alarmInst.getHasTriggered() || alarm.getAllowRetrigger() ) )
				retriggerAlarmInst( alarmInst, now );
			    else
			    {
				if( log.canLogDebug() )
				    log.debug( "AlarmInstUtil: Skipping " + alarmInst );
			    }
			    break;

			case AlarmInstAction.forceRetriggerEnumValCN:
			    if( alarm != null )
				retriggerAlarmInst( alarmInst, now );
			    else
			    {
				if( log.canLogDebug() )
				    log.debug( "AlarmInstUtil: Skipping " + alarmInst );
			    }
			    break;

			case AlarmInstAction.setEnumValCN:
			    // A set with no due date clears it, the same as cancel, which is why isEquivalent
			    // treats the two alike.
			    setDueDate( alarmInst, input.getDueDate() );
			    break;

			case AlarmInstAction.cancelEnumValCN:
			    setDueDate( alarmInst, null );
			    break;

			default:
			    throw new EpiIllegalStateException( Msg.def.get( 9, action.toString() ) );
		    }
		}
	    }
	}

	boolean requiresCurrentDate()
	{
	    return action == AlarmInstAction.retriggerCN
		    || action == AlarmInstAction.forceRetriggerCN
		    || status == AlarmInstStatus.triggeredCN
		    || status == AlarmInstStatus.expiredCN;
	}

	/**
	 * Equivalent means the same action with equal due dates, or a cancel paired with a set that
	 * has no due date, since both clear the date. Example: retrigger and force retrigger are never
	 * equivalent, and set(d1) against set(d2) is equivalent only if the dates are equal.
	 */
	private boolean isEquivalent( ActionInfo other )
	{
	    if( this == other )
		return true;

	    Date thisDueDate = input.getDueDate();
	    Date otherDueDate = other.input.getDueDate();

	    if( action == other.action )
		return eq( thisDueDate, otherDueDate );
	    else if( action == AlarmInstAction.cancelCN )
		return other.action == AlarmInstAction.setCN &&
			otherDueDate == null;
	    else if( other.action == AlarmInstAction.cancelCN )
		return action == AlarmInstAction.setCN &&
			thisDueDate == null;
	    else
		return false;
	}

	/**
	 * Status is checked first. Then the key groups are tried in order, and a MATCH returns true at
	 * once, skipping later groups; the occurrence check can only reject, so it falls through to
	 * the step checks, which the constructor allows alongside it.
	 */
	private boolean matchAlarmInstFilter( StepInst stepInst, AlarmInst alarmInst, Date now )
	{
	    if( filter == null )
		return true;

	    if( status != null )
	    {
		boolean hasTriggered = alarmInst.getHasTriggered();
		Date dueDate = alarmInst.getDueDate();

		switch( status.value )
		{
		    // Untriggered depends only on the flag, whatever the due date.
		    case AlarmInstStatus.untriggeredEnumValCN:
			if( hasTriggered )
			    return false;
			break;

		    case AlarmInstStatus.triggeredEnumValCN:
			// Triggered needs a due date strictly after now; a due date equal to now counts as
			// expired below.
			if( !( hasTriggered && dueDate != null && dueDate.compareTo( now ) > 0 ) )
			    return false;
			break;

		    case AlarmInstStatus.expiredEnumValCN:
			if( !( hasTriggered && dueDate != null && dueDate.compareTo( now ) <= 0 ) )
			    return false;
			break;

		    case AlarmInstStatus.cancelledEnumValCN:
			// A triggered instance whose due date was cleared counts as cancelled, which matches
			// setDueDate leaving the flag set on null.
			if( !( hasTriggered && dueDate == null ) )
			    return false;
			break;

		    default:
			throw new EpiIllegalStateException( Msg.def.get( 13, filter.getStatus().toString() ) );
		}
	    }

	    if( alarmInstSet == 1 )
		switch( matchFilter( alarmInst.getId(), filter.getAlarmInstId() ) )
		{
		    case MATCH:
			return true;

		    case MISMATCH:
			return false;

		    case UNKNOWN_MATCH:
			break;
		}

	    if( alarmSet == 1 )
	    {
		Alarm alarm = alarmInst.getAlarm();
		// An alarm-keyed filter never matches an instance with no alarm.
		if( alarm == null )
		    return false;

		switch( matchFilter( alarm.getId(), filter.getAlarmId() ) )
		{
		    case MATCH:
			return true;

		    case MISMATCH:
			return false;

		    case UNKNOWN_MATCH:
			break;
		}

		switch( matchFilter( alarm.getObjid(), filter.getAlarmObjId() ) )
		{
		    case MATCH:
			return true;

		    case MISMATCH:
			return false;

		    case UNKNOWN_MATCH:
			break;
		}
	    }

	    if( typeSet == 1 )
	    {
		Alarm alarm = alarmInst.getAlarm();
		if( alarm == null )
		    return false;

		// Both occurrence values must not mismatch; an absent value on either side is
		// UNKNOWN_MATCH and passes.
		switch( matchFilter( alarm.getTriggerOccurrence(), filter.getTriggerOccurrence() ) )
		{
		    case MISMATCH:
			return false;
		}

		switch( matchFilter( alarm.getTargetOccurrence(), filter.getTargetOccurrence() ) )
		{
		    case MISMATCH:
			return false;
		}
	    }

	    if( stepSet == 1 )
	    {
		// Step keys are compared against the step on the other end of the alarm from this step
		// instance.
		Step oppositeStep = getOppositeStep( stepInst, alarmInst, filter.getSide() );

		if( oppositeStep == null )
		    return false;

		switch( matchFilter( oppositeStep.getId(), filter.getStepId() ) )
		{
		    case MATCH:
			return true;

		    case MISMATCH:
			return false;

		    case UNKNOWN_MATCH:
			break;
		}

		switch( matchFilter( oppositeStep.getObjid(), filter.getStepObjId() ) )
		{
		    case MATCH:
			return true;

		    case MISMATCH:
			return false;

		    case UNKNOWN_MATCH:
			break;
		}

		switch( matchFilter( oppositeStep.getName(), filter.getStepName() ) )
		{
		    case MATCH:
			return true;

		    case MISMATCH:
			return false;

		    case UNKNOWN_MATCH:
			break;
		}
	    }

	    if( stepInstSet == 1 )
	    {
		StepInst oppositeStepInst = getOppositeStepInst( stepInst, alarmInst, filter.getSide() );

		if( oppositeStepInst == null )
		    return false;

		switch( matchFilter( oppositeStepInst.getId(), filter.getStepInstId() ) )
		{
		    case MATCH:
			return true;

		    case MISMATCH:
			return false;

		    case UNKNOWN_MATCH:
			break;
		}
	    }

	    // Nothing rejected the instance, including the case where every key comparison was
	    // UNKNOWN_MATCH.
	    return true;
	}

	private AlarmInstResetInput input;
	private AlarmInstAction action;
	private AlarmInstFilter filter;

	private AlarmInstSide side;
	private AlarmInstStatus status;

	private int alarmInstSet;
	private int alarmSet;
	private int sideSet;
	private int typeSet;
	private int stepSet;
	private int stepInstSet;
    }

    /**
     * On the trigger side it returns the target step; on the target side it returns the alarm's
     * trigger step, or the trigger step instance's step when there is no alarm.
     */
    private static Step getOppositeStep( StepInst stepInst, AlarmInst alarmInst,
	    AlarmInstSide side )
    {
	Alarm alarm = alarmInst.getAlarm();

	side = getSide( side, stepInst, alarmInst );

	if( side == AlarmInstSide.triggerCN )
	{
	    return alarmInst.getTargetStep();
	}
	else if( side == AlarmInstSide.targetCN )
	{
	    if( alarm != null )
		return alarm.getTriggerStep();
	    else
		return alarmInst.getTriggerStepInst().getStep();
	}
	else
	    throw new EpiIllegalStateException( Msg.def.get( 12, side.toString() ) );
    }

    private static StepInst getOppositeStepInst( StepInst stepInst, AlarmInst alarmInst,
	    AlarmInstSide side )
    {
	side = getSide( side, stepInst, alarmInst );

	if( side == AlarmInstSide.triggerCN )
	{
	    return alarmInst.getTargetStepInst();
	}
	else if( side == AlarmInstSide.targetCN )
	{
	    return alarmInst.getTriggerStepInst();
	}
	else
	    throw new EpiIllegalStateException( Msg.def.get( 12, side.toString() ) );
    }

    /**
     * run calls this only after checking that the alarm is non-null. Business time uses the parent
     * process's calendar; any other time type passes a null calendar to the calculator.
     */
    private static void retriggerAlarmInst( AlarmInst alarmInst, Date now )
    {
	BizCalendar calendar = null;
	if( alarmInst.getAlarm().getTimeType() == TimeType.businessCN )
	    calendar = alarmInst.getParentProcInst().getNonNullCalendar();
	TimeCalculator timeCalc = TimeCalculatorFactory.get();
	Date dueDate = timeCalc.getAlarmInstDueDate( alarmInst, now, calendar );
	setDueDate( alarmInst, dueDate );
    }

    private static void setDueDate( AlarmInst alarmInst, Date dueDate )
    {
	if( log.canLogDebug() )
	    log.debug( "AlarmInstUtil: Setting the DueDate of " + alarmInst +
		" to " + dueDate );
	alarmInst.setDueDate( dueDate );
	// A non-null date marks the instance triggered; a null date leaves the flag unchanged, so a
	// cancelled instance stays triggered.
	if( dueDate != null && !alarmInst.getHasTriggered() )
	    alarmInst.setHasTriggered( true );
    }

    private static AlarmInstSide getSide( AlarmInstSide side, StepInst stepInst,
	    AlarmInst alarmInst )
    {
	// With no side given, it is inferred by comparing step definitions: if this step instance's
	// step equals the alarm instance's target step, this is the target side, otherwise the trigger
	// side.
	if( side == null )
	{
	    Step thisStep = stepInst.getStep();
	    Step targetStep = alarmInst.getTargetStep();
	    side = thisStep.equals( targetStep ) ? AlarmInstSide.targetCN :
		    AlarmInstSide.triggerCN;
	}
	return side;
    }

    /**
     * When both sides are non-empty the result is a new HashSet, so instances on both sides appear
     * once and order is lost.
     */
    private static Collection union( Collection c1, Collection c2 )
    {
	if( c1.isEmpty() )
	    return c2;
	else if( c2.isEmpty() )
	    return c1;
	else
	{
	    Set c = new HashSet( c1 );
	    c.addAll( c2 );
	    return c;
	}
    }

    /**
     * Both values present gives equality; a value missing where the filter has one is MISMATCH; a
     * missing filter value is UNKNOWN_MATCH, whatever the object.
     */
    private static int matchFilter( Object obj, Object filterObj )
    {
	if( obj != null )
	{
	    if( filterObj != null )
		return obj.equals( filterObj ) ? MATCH : MISMATCH;
	    else
		return UNKNOWN_MATCH;
	}
	else if( filterObj != null )
	    return MISMATCH;
	else
	    return UNKNOWN_MATCH;
    }

    /**
     * Turns a filter key into a 0/1 count for the constructor's arithmetic checks.
     */
    private static int toInt( Object value )
    {
	return value != null ? 1 : 0;
    }

    private static boolean eq( Object obj1, Object obj2 )
    {
	// Null-safe equality: two nulls are equal, and null never equals a non-null value.
	return obj1 == obj2 || obj1 != null && obj1.equals( obj2 );
    }

    private static final int MATCH = 0;
    private static final int MISMATCH = 1;
    private static final int UNKNOWN_MATCH = 2;

    private static final Log log = LogManagerFactory.get().find( AlarmInstUtil.class );
}
