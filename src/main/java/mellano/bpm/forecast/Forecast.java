/*
 * Base class of a tree of forecasts that predict when a process and its steps start and end. The
 * node without a parent must be a ProcForecast and is the root; every node shares that root, keeps
 * its children in a map, and reads override values from its XML element while being constructed.
 * Subclasses move times forward through startAt and endLaterThan as in flows are satisfied, prune
 * on abort through handleAbort, and write the tree back to XML with children in start-time order.
 * When a predicted start comes later than an overridden one, an anomaly is recorded and a
 * ForecastMissedEvent can be reported.
 */
package mellano.bpm.forecast;

import mellano.bpm.Flow;
import mellano.bpm.Step;
import mellano.bpm.event.ForecastMissedEvent;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.datamanager.Transaction;
import mellano.epi.event.EventManager;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.LongBits;
import mellano.epi.util.TimeManagerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Predicts the start time and end time of a Step
    or Procedure.
    It also reflects user override.
    Times are kept in milliseconds and written to XML
    in the form yyyy-MM-dd'T'HH:mm:ss.
*/

public abstract class Forecast {

	/**
	 * Time this forecast was built, taken from the time manager; a zero startTime or endTime means
	 * that time is not known yet.
	 */
	protected long timeStamp = 0;
	protected long startTime = 0;
	protected ForecastTimeType startType = ForecastTimeType.undeterminedCN;
	protected long endTime = 0;
	protected ForecastTimeType endType = ForecastTimeType.undeterminedCN;
	/**
	 * Override element read by pickupOverride and later filled by attrsToXmlElem and
	 * childrenToXmlElem when the forecast is written.
	 */
	protected Element xmlElem = null;
	/**
	 * Stays empty unless an overridden start was missed; then holds the localized message that
	 * startAt builds.
	 */
	protected String anomaly = "";

/** Which in flow are satisfied. */

	protected long inFlowBitVec; // one bit per in flow

	protected ProcForecast root = null;
	protected Forecast parent = null;
	/**
	 * Child forecasts keyed by whatever key addChild is given; null until the first child is
	 * added.
	 */
	protected Map children = null;
	protected Step step;
	protected double probability = 0.0;

	public long getStartTime() {
		return startTime;
	}

	public ForecastTimeType getStartType() {
		return startType;
	}

	public long getEndTime() {
		return endTime;
	}

	public ForecastTimeType getEndType() {
		return endType;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public Map getChildren() {
		return children;
	}

	public Forecast getRoot() {
		return root;
	}

	public Forecast getParent() {
		return parent;
	}

	public double getProbability() {
		return probability;
	}

	public String getAnomaly() {
		return anomaly;
	}

	public Step getStep() {
		return step;
	}

	public void setProbability(double p) {
		probability = p;
	}

	public void setStartType(ForecastTimeType t) {
		startType = t;
	}

	public void setEndTime(long t) {
		endTime = t;
	}

	public void setEndType(ForecastTimeType t) {
		endType = t;
	}

	public void setParent(Forecast p) {
		parent = p;
	}

	protected Forecast(Forecast parent,
					   Step step,
					   Element overrideElem) {
		this.parent = parent;
		if (parent == null) {
			// A forecast without a parent is the root, so it must be a ProcForecast or this cast
			// throws ClassCastException.
			this.root = (ProcForecast) this;
		} else {
			this.root = parent.root;
		}
		this.step = step;
		timeStamp = now();
		inFlowBitVec = 0;
		xmlElem = overrideElem;

		// Runs inside the base constructor, before the subclass's own field initializers, so an
		// implementation can rely only on fields set above, such as xmlElem and step.
		pickupOverride();
	}

/** Pick up override information from the override element. */

	protected abstract void pickupOverride();

	protected String getAttrVal(Element elem, String atrName) {
		if (elem == null) {
			return null;
		}
		Attribute atr = elem.getAttribute(atrName);
		if (atr != null) {
			return atr.getValue();
		} else {
			return null;
		}
	}

	protected Element findSubElem(Element elem, String atrName, String atrVal) {
		if (elem == null) {
			return null;
		}
		// Returns the first direct child whose attribute equals the given value, or null when none
		// matches.
		List subElems = elem.getChildren();
		Iterator it = subElems.iterator();
		while (it.hasNext()) {
			Element subElem = (Element) it.next();
			if (isElem(subElem, atrName, atrVal)) {
				return subElem;
			}
		}
		return null;
	}

/** Returns the i-th sub element, or null if there is none. */

	protected Element findSubElem(Element elem, int i) {
		if (elem == null) {
			return null;
		}
		List subElems = elem.getChildren();
		if (i < subElems.size()) {
			return (Element) subElems.get(i);
		} else {
			return null;
		}
	}

	protected boolean isElem(Element elem, String atrName, String atrVal) {
		if (elem == null) {
			return false;
		}

		Attribute atr = elem.getAttribute(atrName);
		String actualAtrVal;
		if (atr != null) {
			actualAtrVal = atr.getValue();
			if (actualAtrVal != null) {
				if (actualAtrVal.equals(atrVal)) {
					return true;
				}
			}
		}
		return false;
	}

	public abstract boolean override(String desc);


/** Human readable start time. */

	public String startTimeText() {
		return formatTime(startTime);
	}


/** XML output to javascript must be in ISO-8601. */

	public String startTimeTextXml() {
		// Falls back to the end time when no start is known and never reports a time earlier than
		// the root start. Example: startTime 0, endTime 5000 and root start 8000 give 8000.
		long time = startTime;
		if (time == 0) {
			time = endTime;
		}
		if (time < root.startTime) {
			time = root.startTime;
		}
		// With no time known at all, a fixed placeholder date is written instead of a real one.
		if (time == 0) {
			return "1984-1-1T00:00:00";
		} else {
			return toDateString(new Date(time), xmlDateFormat);
		}
	}

	public String startTimeTextAndType() {
		return formatTime(startTime) + " (" + startType.toString() + ")";
	}

	public String endTimeText() {
		return formatTime(endTime);
	}

	public String endTimeTextXml() {
		long time = endTime;
		if (time == 0) {
			time = startTime;
		}
		// Clamped to the root end only when the root end is known; without the nonzero check a
		// zero root end would pull every end to zero.
		if (time > root.endTime && root.endTime != 0) {
			time = root.endTime;
		}
		if (time == 0) {
			return "1984-1-1T00:00:00";
		} else {
			return toDateString(new Date(time), xmlDateFormat);
		}
	}

	public String endTimeTextAndType() {
		return formatTime(endTime) + " (" + endType.toString() + ")";
	}


	public String timeStampText() {
		return formatTime(timeStamp);
	}

	public String timeStampTextXml() {
		return toDateString(new Date(timeStamp), xmlDateFormat);
	}

	abstract protected void doFlowSatisfied(long time);

	protected void startAt(long time, ForecastTimeType type) {
		startTime = time;
		startType = type;
		// Setting either time through startAt or endAt sets probability to 1.
		probability = 1;
	}

	protected void startAt(long time) {
		// An overridden start is kept as long as the new prediction is not later; only a later
		// prediction replaces it with a planned start and records the anomaly.
		if (startType == ForecastTimeType.overrideCN) {
			anomaly = "";
			if (startTime >= time) {
				return;
			}
			anomaly += Msg.def.get(10, startTimeText(),
					formatTime(time));

			if (root.getProcInst() != null) {
				EventManager evtMgr = EventManagerFactory.get();
				if (evtMgr.hasConsumers(ForecastMissedEvent.type)) {
					// Reports inside a transaction, starting one only if none is active and
					// committing, or on failure rolling back, only the one it started, so a
					// caller's transaction is left open.
					Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
					boolean startedTxn = false;
					if (!txn.isActive()) {
						txn.start();
						startedTxn = true;
					}

					evtMgr.report(new ForecastMissedEvent(root.getProcInst()));

					if (txn.isActive() && startedTxn) {
						try {
							txn.commit();
						} catch (Exception e) {
							txn.rollback();
						}

					}
				}
			}
		}
		// Reached both for starts that were not overridden and for missed overrides; either way
		// the result is a planned start.
		startAt(time, ForecastTimeType.plannedCN);
	}

	protected void startAt(Forecast f) {
		if (f == null) {
			return;
		}
		startAt(f.startTime, f.startType);
	}

	protected void endAt(long time, ForecastTimeType type) {
		endTime = time;
		endType = type;
		probability = 1;
	}

	/**
	 * Only ever moves the end later. Example: with endTime 100, a time of 80 leaves 100, while 120
	 * sets 120 as planned.
	 */
	protected void endLaterThan(long time) {
		if (endTime < time) {
			endAt(time, ForecastTimeType.plannedCN);
		}
	}

	protected void endLaterThan(Forecast f) {
		if (f == null) {
			return;
		}
		// Copies the other forecast's end type together with its time, so an actual end stays
		// actual.
		if (endTime < f.endTime) {
			endAt(f.endTime, f.endType);
		}
	}

/** Remove instance data after the cause of abort. */

	protected void handleAbort(StepForecast cause) {
		if (cause == null) {
			return;
		}

		// Children that start after the aborting step are dropped through the iterator, which
		// keeps the map iteration valid; the rest are pruned recursively.
		if (children != null) {
			Iterator itr = children.values().iterator();
			while (itr.hasNext()) {
				Forecast child = (Forecast) itr.next();
				if (child.startTime > cause.startTime) {
					itr.remove();
				} else {
					child.handleAbort(cause);
				}
			}
		}
	}

	protected abstract boolean isInactive();

	protected void doNotOverdue() {
		long now = now();
		// Only planned ends are pushed forward to now; ends of any other type stay as they are.
		if (endTime < now && endType == ForecastTimeType.plannedCN) {
			endTime = now;
		}
	}

	static String formatTime(long time) {
		if (time == 0) {
			// Zero means unset and is shown as a localized message instead of a date.
			return Msg.def.get(9);
		} else {
			return toDateString(new Date(time));
		}
	}

	private final static String xmlDateFormat = "yyyy-MM-dd'T'HH:mm:ss";

	/** Human readable date format. */
	private final static String dateFormat = "EEE, MMM dd yyyy, hh:mm:ss aa Z";

	/** Converts a Date into a formatted String representation. */

	public static String toDateString(Date date) {
		return toDateString(date, dateFormat);
	}

	public static String toDateString(Date date, String format) {
		// A new SimpleDateFormat is made per call, since instances of that class are not
		// thread-safe.
		return new SimpleDateFormat(format).format(date);
	}

	/** Returns a Date for the formatted String representation. */

	public static Date fromDateString(String dateString) throws Exception {
		return fromDateString(dateString, dateFormat);
	}

	/** Returns a Date for the formatted String representation. */

	public static Date fromDateString(String dateString, String format) throws Exception {
		// Throws ParseException when the text does not match the format.
		return new SimpleDateFormat(format).parse(dateString);
	}

	public boolean hasChildren() {
		return children != null && !children.isEmpty();
	}

	protected Forecast addChild(Object key, Forecast child) {
		if (children == null) {
			children = new HashMap();
		}
		children.put(key, child);
		return child;
	}

	protected Forecast getChild(Object key) {
		if (children == null) {
			return null;
		} else {
			return (Forecast) children.get(key);
		}
	}

	public List childrenSortByStartTime() {
		return childrenSortBy(new StartTimeComparator());
	}

	public List childrenSortByEndTime() {
		return childrenSortBy(new EndTimeComparator());
	}

	public List childrenSortBy(Comparator c) {
		List childrenList = new ArrayList();
		if (children != null) {
			Iterator itr = children.values().iterator();
			while (itr.hasNext()) {
				childrenList.add(itr.next());
			}
		}
		// The sort works on a copy, so the children map itself is left untouched.
		Collections.sort(childrenList, c);
		return childrenList;
	}

	private static int compare(long t1, long t2) {
		if (t1 > t2) {
			return +1;
		} else if (t1 < t2) {
			return -1;
		} else {
			return 0;
		}
	}

	private static class StartTimeComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			Forecast f1 = (Forecast) o1;
			Forecast f2 = (Forecast) o2;
			long t1 = f1.startTime;
			long t2 = f2.startTime;
			// Equal times are ordered by diagram rank before the type is checked; otherwise
			// forecasts with an undetermined start go after the others, and the rest are ordered
			// by time. Example: two planned starts at 100 and 200 put the one at 100 first.
			if (t1 == t2) {
				return f1.getStep().getRankInDiagram()
						- f2.getStep().getRankInDiagram();
			} else if (f1.startType == ForecastTimeType.undeterminedCN) {
				return +1;
			} else if (f2.startType == ForecastTimeType.undeterminedCN) {
				return -1;
			} else {
				return Forecast.compare(t1, t2);
			}
		}

		public boolean equals(Object obj) {
			return false;
		}
	}

	private static class EndTimeComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			Forecast f1 = (Forecast) o1;
			Forecast f2 = (Forecast) o2;
			long t1 = f1.endTime;
			long t2 = f2.endTime;
			// Same rules as the start comparator, applied to end time and end type.
			if (t1 == t2) {
				return f1.getStep().getRankInDiagram()
						- f2.getStep().getRankInDiagram();
			} else if (f1.endType == ForecastTimeType.undeterminedCN) {
				return +1;
			} else if (f2.endType == ForecastTimeType.undeterminedCN) {
				return -1;
			} else {
				return Forecast.compare(t1, t2);
			}
		}

		public boolean equals(Object obj) {
			return false;
		}
	}

	protected static long now() {
		return TimeManagerFactory.get().getCurrentDate().getTime();
	}

	public static String currentTimeXml() {
		return toDateString(new Date(now()), xmlDateFormat);
	}

	public abstract String durationTextXml();

	/** Adds a "days:hours:minutes" interval, in business time when a calendar is available. */
	protected long addInterval(long time, String delta, boolean forceUseElapsed) {
		if (delta == null || "".equals(delta)) {
			return time;
		}

		BizCalendar calendar = getCalendar();
		int days = 0;
		int hours = 0;
		int minutes = 0;
		// delta has the form days:hours:minutes; any other number of parts leaves all three at
		// zero, and a non-numeric part throws NumberFormatException.
		String[] parts = delta.split(":");
		if (parts.length == 3) {
			days = Integer.parseInt(parts[0]);
			hours = Integer.parseInt(parts[1]);
			minutes = Integer.parseInt(parts[2]);
		}

		if (forceUseElapsed || calendar == null) {
			// Elapsed time: 1:2:30 is 1440 + 120 + 30 = 1590 minutes, so 95,400,000 ms are added.
			return time + (days * 60 * 24 + hours * 60 + minutes) * 60 * 1000L;
		} else {
			// With a calendar the same days, hours and minutes are handed to its addBizInterval
			// instead of being added as elapsed time.
			return calendar.addBizInterval(new Date(time), days, hours, minutes).getTime();
		}
	}

	protected abstract BizCalendar getCalendar();

	public abstract String getName();

	protected void setInFlowBitTrue(Flow flow) {
		// Marks the flow's in-flow rank as satisfied in the bit vector.
		inFlowBitVec = LongBits.setNthTrue(inFlowBitVec, flow.getInFlowRank());
	}

/** Client can pass around the forecast w/o having to be xml aware. */

	public String toXml() {
		// Always serializes the whole tree from the root, whichever node it is called on.
		return elemToString(root.toXmlElem());
	}

	public static String elemToString(Element elem) {
		Document doc = new Document(elem);
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		return outputter.outputString(doc);
	}

	abstract protected Element toXmlElem();

	protected void attrsToXmlElem() {
		// Times are written as raw millisecond numbers here, unlike the formatted ...TextXml
		// methods; xmlElem must not be null.
		xmlElem.setAttribute("startTime", "" + startTime);
		xmlElem.setAttribute("startType", startType.toString());
		xmlElem.setAttribute("endTime", "" + endTime);
		xmlElem.setAttribute("endType", endType.toString());
		xmlElem.setAttribute("timeStamp", "" + timeStamp);
		xmlElem.setAttribute("anomaly", anomaly);
	}

	protected void childrenToXmlElem() {
		if (children == null || children.isEmpty()) {
			return;
		}
		// Children are written in start-time order, each through its own toXmlElem, so the tree is
		// written depth first.
		List childrenList = childrenSortByStartTime();
		Iterator itr = childrenList.iterator();
		while (itr.hasNext()) {
			Forecast child = (Forecast) itr.next();

			xmlElem.addContent(child.toXmlElem());
		} // while
	}

/** Client can pass around the forecast w/o having to be MicroSoft Project aware. */

	public String toMSProj() {
		// Like toXml, this always covers the whole tree from the root.
		MSProj proj = new MSProj(root);
		return elemToString(proj.getProject());
	}
}
