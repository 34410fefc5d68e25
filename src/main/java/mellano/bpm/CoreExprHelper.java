/*
 * Evaluates and writes process-data expressions on top of CoreExpr. evaluate23CoreExpr strips a
 * leading comparison or list operator from a condition with getOperatorFromCoreExpr, then
 * evaluates the remainder against the context map as a Focus path. It reconciles the types of the
 * two operands and hands them to CoreExpr.compareObjects. evaluateCoreExpr and writeCoreDataPath
 * are traced wrappers that read or write one data path. The toObject overloads box primitives, and
 * the two nested helpers gather values in lazily created lists.
 */
package mellano.bpm;

import mellano.core.CoreSession;
import mellano.core.datapath.CoreDataPath;
import mellano.core.expr.CoreExpr;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.params.StringHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class CoreExprHelper extends CoreExpr {

	/**
	 * Default handler that evaluate23CoreExpr uses when the caller passes a null handler.
	 */
	public static final CalendarHandler calendarHandler = new CalendarHandler();

	/**
	 * Converts calendars to and from strings for comparisons; the class is public and non-final,
	 * so a subclass can be passed to evaluate23CoreExpr instead.
	 */
	public static class CalendarHandler {

		public String calendarToString(CoreSession coreSession, Calendar cal) {
			return toString();
		}

		public String calendarToString(CoreSession coreSession, Calendar cal, String pictureString) {
			return toString();
		}

		/**
		 * Returning null here makes evaluate23CoreExpr compare a Calendar left side with a String
		 * right side as strings.
		 */
		public Calendar calendarFromString(CoreSession coreSession, String calstr) {
			return null;
		}
	}

	public static final String varPathPatternCN = "$Var";

	public static final String PATH_TYPE_FOCUS = "Focus";
	public static final String PATH_TYPE_VAR = "Var";

	/**
	 * Returns the shared Boolean.TRUE or Boolean.FALSE. The other primitive overloads wrap their
	 * value through the JdkCompatibilityHelper factory. The wrapper and Object overloads return
	 * their argument unchanged, so overload resolution picks the identity version for values that
	 * are already boxed.
	 */
	public static Boolean toObject(boolean boolval) {
		return boolval ? Boolean.TRUE : Boolean.FALSE;
	}

	public static Boolean toObject(Boolean boolval) {
		return boolval;
	}

	protected static Byte toObject(byte byteval) {
		return JdkCompatibilityHelperFactory.get().makeByte(byteval);
	}

	public static Byte toObject(Byte byteval) {
		return byteval;
	}

	protected static Character toObject(char charval) {
		return JdkCompatibilityHelperFactory.get().makeCharacter(charval);
	}

	public static Character toObject(Character charval) {
		return charval;
	}

	protected static Double toObject(double doubleval) {
		return JdkCompatibilityHelperFactory.get().makeDouble(doubleval);
	}

	public static Double toObject(Double doubleval) {
		return doubleval;
	}

	protected static Float toObject(float floatval) {
		return JdkCompatibilityHelperFactory.get().makeFloat(floatval);
	}

	public static Float toObject(Float floatval) {
		return floatval;
	}

	protected static Integer toObject(int intval) {
		return JdkCompatibilityHelperFactory.get().makeInteger(intval);
	}

	public static Integer toObject(Integer intval) {
		return intval;
	}

	protected static Long toObject(long longval) {
		return JdkCompatibilityHelperFactory.get().makeLong(longval);
	}

	public static Long toObject(Long longval) {
		return longval;
	}

	protected static Short toObject(short shortval) {
		return JdkCompatibilityHelperFactory.get().makeShort(shortval);
	}

	public static Short toObject(Short shortval) {
		return shortval;
	}

	public static Object toObject(Object objval) {
		return objval;
	}

	/**
	 * Compares lhsObj, which the caller has already resolved, against expr23, which holds an
	 * operator followed by the right-hand expression, for example ">= amount". The delimiter wraps
	 * both sides for the two list operators. A null calHandler falls back to the shared
	 * calendarHandler. Returns the result of compareObjects called with the mapped core operator.
	 */
	static public boolean evaluate23CoreExpr(CoreSession coreSession, Object lhsObj, String expr23, Map contextMap,
			String delimiter, CalendarHandler calHandler) {
		CoreExpr coreExpr = new CoreExpr();
		StringHolder rhsExprHolder = new StringHolder(expr23.trim());
		// Strips the operator. rhsExprHolder.value keeps the text after it, leading spaces
		// included, or the whole trimmed expression when no operator matches (pmOperator -1).
		int pmOperator = getOperatorFromCoreExpr(rhsExprHolder);
		Object rhsObj = coreExpr.evaluate(coreSession, contextMap, PATH_TYPE_FOCUS, rhsExprHolder.value);
		if (calHandler == null)
			calHandler = calendarHandler;
		// A missing side gets the empty value of the other side's type
		if ((null == lhsObj) && null != rhsObj) {
			// A null side facing a String becomes "", facing a Calendar becomes the fixed date 1
			// January 1753, and facing a Number becomes Integer 0. If both sides are null, or the
			// other side has another type, the null stays.
			if (rhsObj instanceof String) {
				lhsObj = "";
			}
			else if (rhsObj instanceof Calendar)
				lhsObj = new GregorianCalendar(1753, Calendar.JANUARY, 1);
			else if (rhsObj instanceof Number)
				lhsObj = JdkCompatibilityHelperFactory.get().makeInteger(0);
		}
		else if ((null == rhsObj) && null != lhsObj) {
			if (lhsObj instanceof String) {
				rhsObj = "";
			}
			else if (lhsObj instanceof Calendar)
				rhsObj = new GregorianCalendar(1753, Calendar.JANUARY, 1);
			else if (lhsObj instanceof Number)
				rhsObj = JdkCompatibilityHelperFactory.get().makeInteger(0);
		}
		// Translates the operator code into CoreExpr's own operator numbering before the
		// comparison.
		int coreOperator = EngineConstants.getCoreOperator(pmOperator);
		StringBuffer lhsStringBuf = new StringBuffer();
		StringBuffer rhsStringBuf = new StringBuffer();
		// "in list" (9) and "list contains" (10) compare delimiter-wrapped strings
		if (pmOperator == 9 || pmOperator == 10) {
			// Each non-null side becomes delimiter + text + delimiter, and a null side leaves its
			// buffer empty. Example with delimiter ",": lhs "b" gives ",b," and rhs "a,b,c" gives
			// ",a,b,c,".
			if (lhsObj instanceof String)
				lhsStringBuf.append(delimiter).append(lhsObj).append(delimiter);
			else if (lhsObj instanceof Calendar)
				lhsStringBuf.append(delimiter).append(calHandler.calendarToString(coreSession, (Calendar) lhsObj)).append(
						delimiter);
			else if (lhsObj instanceof Number)
				lhsStringBuf.append(delimiter).append(((Number) lhsObj).toString()).append(delimiter);
			else if (null != lhsObj)
				lhsStringBuf.append(delimiter).append(lhsObj.toString()).append(delimiter);
			if (rhsObj instanceof String)
				rhsStringBuf.append(delimiter).append(rhsObj).append(delimiter);
			else if (rhsObj instanceof Calendar)
				rhsStringBuf.append(delimiter).append(calHandler.calendarToString(coreSession, (Calendar) rhsObj)).append(
						delimiter);
			else if (rhsObj instanceof Number)
				rhsStringBuf.append(delimiter).append(((Number) rhsObj).toString()).append(delimiter);
			else if (null != rhsObj)
				rhsStringBuf.append(delimiter).append(rhsObj.toString()).append(delimiter);
			// "list contains" keeps the sides in place, while "in list" swaps them. So for "in
			// list" the wrapped right side (",a,b,c," above) becomes the left operand and ",b,"
			// the right one. Both operands are now Strings, so the coercion below changes nothing
			// for these operators.
			if (pmOperator == 10) {
				lhsObj = lhsStringBuf.toString();
				rhsObj = rhsStringBuf.toString();
			}
			else {
				lhsObj = rhsStringBuf.toString();
				rhsObj = lhsStringBuf.toString();
			}
		}
		// When the right side is text that cannot be read as the left side's type, the left side
		// is turned into text so both compare as strings. For example, Integer 5 against "abc"
		// becomes "5" vs "abc", but against "7" it stays an Integer. A BigDecimal is tested with
		// Double.parseDouble, so "1e3" keeps it numeric.
		if (rhsObj instanceof String) {
			if (lhsObj instanceof BigDecimal) {
				try {
					Double.parseDouble(((String) rhsObj));
				} catch (NumberFormatException ex) {
					lhsObj = lhsObj.toString();
				}
			}
			else if (lhsObj instanceof Integer) {
				try {
					Integer.parseInt(((String) rhsObj));
				} catch (NumberFormatException ex) {
					lhsObj = lhsObj.toString();
				}
			}
			else if (lhsObj instanceof Calendar) {
				// A Calendar left side stays a Calendar only when the handler can parse the right
				// side; otherwise it is formatted with the pattern yyyy-MM-dd hh:mm:ss.
				Calendar cal = calHandler.calendarFromString(coreSession, ((String) rhsObj));
				if (null == cal)
					lhsObj = calHandler.calendarToString(coreSession, (Calendar) lhsObj, "yyyy-MM-dd hh:mm:ss");
			}
		}
		Boolean evaluateResult = coreExpr.compareObjects(coreSession, lhsObj, rhsObj, coreOperator);
		return evaluateResult;
	}

	/**
	 * Trace log shared by evaluateCoreExpr and writeCoreDataPath. Entry and exit are traced only
	 * when Tracer.allowTracingCN is set and the log allows verbose output.
	 */
	private static Log tracerLog = LogManagerFactory.get().find("mellano.bpm.CoreExprHelper");

	/**
	 * Evaluates strExpr against contextMap with the Focus path type, using a fresh CoreExpr for
	 * each call, and returns the result unchanged.
	 */
	public static Object evaluateCoreExpr(CoreSession coreSession, Map contextMap, String strExpr) {
		if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
			Tracer.logBefore(tracerLog, "mellano.bpm.CoreExprHelper", "evaluateCoreExpr", null, new Object[] { coreSession,
					contextMap, strExpr });

		CoreExpr expr = new CoreExpr();
		Object result = expr.evaluate(coreSession, contextMap, PATH_TYPE_FOCUS, strExpr);

		if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
			Tracer.logAfter(tracerLog, "mellano.bpm.CoreExprHelper", "evaluateCoreExpr", null, result);

		return result;
	}

	/**
	 * Returns the first non-null element that contains pattern as a substring. Returns null for a
	 * null or empty array or when nothing matches. For example, {null, "$Var.x"} with "$Var" gives
	 * "$Var.x".
	 */
	public static String getExprWithPattern(String exprs[], String pattern) {
		if (null != exprs && exprs.length > 0) {
			for (int i = 0; i < exprs.length; i++)
				if (null != exprs[i] && exprs[i].indexOf(pattern) >= 0)
					return exprs[i];
		}
		return null;
	}

	/**
	 * Writes dataValue to dataPath under the Focus path type. The flag passed to writeItem is the
	 * creation type's value, with bit 0x1000 added when truncateToFit is true. truncateToFit is
	 * unboxed, so it must not be null.
	 */
	public static void writeCoreDataPath(CoreSession coreSession, Map contextMap, Object dataValue, String dataPath,
			RecordCreationType creationType, Boolean truncateToFit) {
		if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
			Tracer.logBefore(tracerLog, "mellano.bpm.CoreExprHelper", "writeCoreDataPath", null, new Object[] { coreSession,
					contextMap, dataValue, dataPath, creationType, truncateToFit });

		int writeFlag = creationType.value;
		if (truncateToFit)
			writeFlag |= 0x1000;

		CoreDataPath.writeItem(coreSession, contextMap, PATH_TYPE_FOCUS, dataPath, dataValue, writeFlag);

		Object o = null;
		if (Tracer.allowTracingCN && tracerLog.canLogVerbose())
			if (o == null)
				Tracer.logAfterVoid(tracerLog, "mellano.bpm.CoreExprHelper", "writeCoreDataPath", null);
			else
				Tracer.logAfter(tracerLog, "mellano.bpm.CoreExprHelper", "writeCoreDataPath", null, o);
	}

	// Strips a leading operator from the expression and returns its code, or -1 if none
	public static int getOperatorFromCoreExpr(StringHolder expr) {
		// Two-character operators are tested before the one-character operators they begin with,
		// so ">=" is not read as ">" and "<=" not as "<"; reordering the checks would break this.
		// Codes: != 0, >= 1, <= 2, = 3, > 4, < 5, substring 6, starts with 7, ends with 8, in list
		// 9, list contains 10.
		String tmp = expr.value;
		boolean save = false;
		// expr.value must be non-null, because it is trimmed before the null check.
		tmp = tmp.trim();
		int operator = -1;
		String temp = null;
		if (tmp != null) {
			if (tmp.startsWith("!=")) {
				operator = 0;
				temp = tmp.substring("!=".length(), tmp.length());
				save = true;
			}
			else if (tmp.startsWith(">=")) {
				operator = 1;
				temp = tmp.substring(">=".length(), tmp.length());
				save = true;
			}
			else if (tmp.startsWith("<=")) {
				operator = 2;
				temp = tmp.substring("<=".length(), tmp.length());
				save = true;
			}
			else if (tmp.startsWith("=")) {
				operator = 3;
				temp = tmp.substring("=".length(), tmp.length());
				save = true;
			}
			else if (tmp.startsWith(">")) {
				operator = 4;
				temp = tmp.substring(">".length(), tmp.length());
				save = true;
			}
			else if (tmp.startsWith("<")) {
				operator = 5;
				temp = tmp.substring("<".length(), tmp.length());
				save = true;
			}
			else if (tmp.startsWith("substring")) {
				operator = 6;
				temp = tmp.substring("substring".length(), tmp.length());
				save = true;
			}
			else if (tmp.startsWith("starts with")) {
				operator = 7;
				temp = tmp.substring("starts with".length(), tmp.length());
				save = true;
			}
			else if (tmp.startsWith("ends with")) {
				operator = 8;
				temp = tmp.substring("ends with".length(), tmp.length());
				save = true;
			}
			else if (tmp.startsWith("in list")) {
				operator = 9;
				temp = tmp.substring("in list".length(), tmp.length());
				save = true;
			}
			else if (tmp.startsWith("list contains")) {
				operator = 10;
				temp = tmp.substring("list contains".length(), tmp.length());
				save = true;
			}
			// Only a matched operator changes expr.value. The remainder is not trimmed, so ">= 5"
			// leaves " 5".
			if (save)
				expr.value = temp;
		}
		return operator;
	}

	/**
	 * Collects target paths, source values, creation types and truncation flags in four separate
	 * lazily created lists; nothing here keeps their lengths equal.
	 */
	static public class PrePostCoreExprHelper {
		private List m_TrgPaths;
		private List m_SrcValues;
		private List m_CreateFlags;
		private List m_TruncFlags;

		public void addTrgPath(Object obj) {
			if (null == m_TrgPaths)
				m_TrgPaths = new ArrayList();
			m_TrgPaths.add(obj);
		}

		public void addSrcValue(Object obj) {
			if (null == m_SrcValues)
				m_SrcValues = new ArrayList();
			m_SrcValues.add(obj);
		}

		public void addCreateFlag(RecordCreationType obj) {
			if (null == m_CreateFlags)
				m_CreateFlags = new ArrayList();
			m_CreateFlags.add(obj);
		}

		public void addTruncFlag(boolean obj) {
			if (null == m_TruncFlags)
				m_TruncFlags = new ArrayList();
			m_TruncFlags.add(obj ? Boolean.TRUE : Boolean.FALSE);
		}

		/**
		 * Each getter returns the immutable Collections.EMPTY_LIST until something has been added,
		 * and after that the live backing list.
		 */
		public List getTrgPaths() {
			if (null == m_TrgPaths)
				return Collections.EMPTY_LIST;
			return m_TrgPaths;
		}

		public List getSrcValues() {
			if (null == m_SrcValues)
				return Collections.EMPTY_LIST;
			return m_SrcValues;
		}

		public List getCreateFlags() {
			if (null == m_CreateFlags)
				return Collections.EMPTY_LIST;
			return m_CreateFlags;
		}

		public List getTruncFlags() {
			if (null == m_TruncFlags)
				return Collections.EMPTY_LIST;
			return m_TruncFlags;
		}

		/**
		 * True once addTrgPath has been called, even if only null was added.
		 */
		public boolean hasTrgPaths() {
			return m_TrgPaths != null;
		}
	}

	/**
	 * Uses the same lazy-list pattern for parameter values and their indexes; the indexes are
	 * boxed through the compatibility factory.
	 */
	static public class PrePostParamHelper {
		private List m_ParamVals;
		private List m_ParamIdxs;

		public void addParamVal(Object obj) {
			if (null == m_ParamVals)
				m_ParamVals = new ArrayList();
			m_ParamVals.add(obj);
		}

		public void addParamIdx(int idx) {
			if (null == m_ParamIdxs)
				m_ParamIdxs = new ArrayList();
			m_ParamIdxs.add(JdkCompatibilityHelperFactory.get().makeInteger(idx));
		}

		public List getParamVals() {
			if (null == m_ParamVals)
				return Collections.EMPTY_LIST;
			return m_ParamVals;
		}

		public List getParamIdxs() {
			if (null == m_ParamIdxs)
				return Collections.EMPTY_LIST;
			return m_ParamIdxs;
		}

		public boolean hasParamVals() {
			return m_ParamVals != null;
		}
	}
}
