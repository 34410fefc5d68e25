package mellano.bpm;

import mellano.core.CoreSession;
import mellano.core.datapath.CoreDataPath;
import mellano.core.datapath.JdbcFocusObject;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.session.EpiSessionContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The (external) Resource Focus represents a record in external Jdbc resource
*/
public class JdbcFocus extends Focus
{
	private static final String singleQuoteCN = "'";
	
	/**
	 * Full form J:resource:table:pkSpec. The resource group may be empty, e.g. "J::T:COL/1"
	 * selects the default core resource.
	 */
	private static Pattern toStringRe = Pattern.compile(
		"^J:([\\.\\w]*):([\\w]+):([\\w]+/[']?[^'+]+[']?[\\+]?.*)$");

	/**
	 * Splits off the first column/value pair; group 2 is the optional '+' and group 3 is the
	 * remaining pairs.
	 */
	private static Pattern pkSpecRe = Pattern.compile(
		"^([\\w]+/[']?[^'+]+[']?)([\\+]?)(.*)$");

	/**
	 * A value may be wrapped in single quotes; a value cannot contain a quote or '+'.
	 */
	private static Pattern pkRe = Pattern.compile(
		"^(\\w+)/([']?[^'+]+[']?)$");

	/**
	 * Accepts "-12", "3." and "3.5" but not ".5" or "+3".
	 */
	private static Pattern numberRe = Pattern.compile(
		"^\\-?[0-9]+[\\.]?[0-9]*$");

	/**
	 * An optional resource prefix before the key, e.g. "RES:COL/1".
	 */
	private static Pattern externalPkSpecRe = Pattern.compile(
		"^([\\w]+):([\\w]+/[']?[^'+]+[']?[\\+]?.*)$");

    //  Checks whether strVal is a (possibly signed, possibly decimal) number
	static boolean isNumber(String strVal) {
		Matcher m = numberRe.matcher(strVal);
		return m.matches();
	}
    
    /********************************************************************************************
    *
    * Constructors
    *
    *******************************************************************************************/
    /** 
    * @param focusObj |n
    *   The focusObj that represents the row (focus) to use. 
    *   This must resolve to an mellano.core.JdbcFocusObject.
    */
    JdbcFocus(Object focusObj) {
		// Rejects null before the type check, which would throw a NullPointerException on it.
		if (focusObj == null) {
			throw new EpiIllegalArgumentException(Msg.def.get(541,
				"focusObj"));
		}
		if (!JdbcFocusObject.class.isAssignableFrom(focusObj.getClass())) {
			throw new EpiIllegalArgumentException(Msg.def.get(471, "focusObj",
				"mellano.core.JdbcFocusObject"));
		}
		jdbcObj = (JdbcFocusObject)focusObj;
		// Any resource-name prefix up to the first dot is stripped, so "a.b" is stored as "b".
		resourceName = getUnqualifiedResourceName(jdbcObj);
	}

     /** 
    * @param focusObj |n
    *   The JdbcFocusObject that represents the row (focus) to use. 
    */
    JdbcFocus(JdbcFocusObject focusObj) {
		if (focusObj == null) {
			throw new EpiIllegalArgumentException(Msg.def.get(541,
				"focusObj"));
		}
		jdbcObj = focusObj;
		resourceName = getUnqualifiedResourceName(jdbcObj);
	}

   /** 
    * @param focusType |n
    *   The focusType is the table name.
	* @param pathId |n
    *   The pathId identifies the record for this focus.
    *   This is the partial or complete composite key of the row to use.
    *   It can have multiple records and multiple components (either partial or complete)
    *   example:
    *	Partial: "SUBSCRIBER_ENTITY_PK/12345"
    *	Complete: "MSISDN/5550100+CONTRACT_NUMBER/1000"
    */
	JdbcFocus(String focusType, String pathId) {
		String resourceName = FocusObjectHelper.coreJdbcResourceName;
		//see if there is an external resource spec
		String keySpec = pathId;
		// Without a "resource:" prefix the core JDBC resource is used and the whole pathId is the
		// key spec.
		Matcher m = externalPkSpecRe.matcher(pathId);
		if (m.matches()) {
			resourceName = m.group(1);
			keySpec = m.group(2);
		}
		jdbcObj = createJdbcObj(resourceName, focusType, keySpec);
		this.resourceName = resourceName;
	}


    /***********************************
    *
    * exists
    *
    ************************************/
    /** Does this Focus really exist?  The Caller can ask for the existence of the
    * underlying object.  The result is cached.
    *
    * @return <code>true</code> if it exists
    */
    public boolean exists() {
		// Only a computed answer is cached; with no jdbcObj false is returned without caching.
		if (exists != null) {
			return exists.booleanValue();
		}
		if (jdbcObj == null) {
			return false;
		}
		EpiSessionContext session = EpiSessionContext.getCurrentSession();
		CoreSession coreSession = session.getCoreSession();
		Map contextMap = new HashMap();
		contextMap.put("Focus", jdbcObj);
		//get the name of the first field in the PK
		String path = jdbcObj.getFilter().keySet().iterator().next().toString();
		//now read the field
		Object res = CoreDataPath.readItem(coreSession, contextMap, 
			"Focus", path, 0);
		// The row counts as existing when its first filter column reads non-null. Which column is
		// first depends on the filter map's order.
		boolean ret = (res != null);
		exists = ret;
		return ret;
	}

    public String getPathId() {
		StringBuffer buffer = new StringBuffer(64);
		// The default core resource is left out of the path ID, so parsing it back picks the
		// default again.
		if (!resourceName.equals(FocusObjectHelper.coreJdbcResourceName)) {
			buffer.append(resourceName);
			buffer.append(":");
		}
		addPkSpec(buffer);
		return buffer.toString();
	}

	/***********************************
	* Return a pathContextObject to a data path.
	***********************************/
	public Object getPathContextObject() {
		return jdbcObj;
	}


	/******************************************************
	* toString()
	*******************************************************/
	public String toString() {
		// Returns null rather than a string when there is no focus object.
		if (jdbcObj == null) {
			return null;
		}
		//J:resourceName:tableName:colName/colValue+colName/colValue...
		return toFoucsString(resourceName, jdbcObj.getTableName(), 
			getPkSpec());
	}

	/**
	* Return a Focus instance from its String representation
	* <i>J:RESOURCE_NAME:FOCUS_TYPE:PK_SPEC</i>.
	*/
	static Focus fromString(String focusString)
	{
		if (focusString == null) {
			throw new EpiIllegalArgumentException(Msg.def.get(541,
				"focusString"));
		}
		return new JdbcFocus(focusString);
	}

	private JdbcFocus(String focusString) {
		//J:resourceName:tableName:colName/colValue+colName/colValue...
		Matcher m = toStringRe.matcher(focusString);
		if (!m.matches()) {
			throw new EpiIllegalArgumentException(Msg.def.get(180,
				focusString));
		}
		String resName = m.group(1);
		// An empty resource part means the core JDBC resource, matching getPathId leaving it out.
		if (resName.equals("")) {
			resName = FocusObjectHelper.coreJdbcResourceName;
		}
		String tableName = m.group(2);
		String keySpec = m.group(3);
		jdbcObj = createJdbcObj(resName, tableName, keySpec);
		resourceName = resName;
	}

	static private JdbcFocusObject createJdbcObj(String resourceName,
			String tableName, String keySpec) {
		//colName/colValue+colName/colValue
		Matcher m = pkSpecRe.matcher(keySpec);
		if (!m.matches()) {
			throw new EpiIllegalArgumentException(Msg.def.get(180,
			toFoucsString(resourceName, tableName, keySpec)));
		}
		HashMap map = new HashMap();
		// Each pass consumes one column/value pair and rematches on the rest; it stops when the
		// rest is empty and fails to match. For "A/1+B/'x'" it yields A=1, B=x.
		while (m.matches()) {
			String key = m.group(1);
			String rem = m.group(3);
			m = pkRe.matcher(key);
			if (!m.matches()) {
				throw new EpiIllegalArgumentException(Msg.def.get(180,
				toFoucsString(resourceName, tableName, keySpec)));
			}
			String colName = m.group(1);
			String colVal = m.group(2);
			//must handle the case where value has single quotes
			if (colVal.length() > 2 && colVal.startsWith(singleQuoteCN) &&
					colVal.endsWith(singleQuoteCN)) {
				colVal = colVal.substring(1, colVal.length() - 1);
			}
			map.put(colName, colVal);
			m = pkSpecRe.matcher(rem);
		}
		FocusObjectHelper helper = ProcExecutor.getFocusObjectHelper();
		JdbcFocusObject focusObj = helper.newJdbcFocusObject(tableName, 
			map, resourceName);
		// A null result means the helper could not build an object for that resource; this is
		// reported with message 482.
		if (focusObj == null) {
			throw new EpiIllegalArgumentException(Msg.def.get(482,
				toFoucsString(resourceName, tableName, keySpec), resourceName));			
		}
		return focusObj;
	}

	/**
	* Validate that the (arg) Focus is correct.
	* @param focusKind
	* @param focusType
	* @throws EpiIllegalArgumentException if it is not valid
	*/
	public void validate(FocusKind focusKind, String focusType)
			throws EpiIllegalArgumentException
	{
		if (focusKind != FocusKind.jdbcCN) {
			throw new EpiIllegalArgumentException(Msg.def.get(179,
				focusKind.toString(), toString()));
		}
		// A null focusType with a table name is rejected here; the equalsIgnoreCase below then
		// compares the names case-insensitively.
		if (focusType == null &&
			jdbcObj.getTableName() != null) {
			throw new EpiIllegalArgumentException(Msg.def.get(552,
				"focusType"));
		}
		//compare the Focus definition with the input Process's Focus definition.
		if (!focusType.equalsIgnoreCase(jdbcObj.getTableName())) {
			throw new EpiIllegalArgumentException(Msg.def.get(181,
				focusType, toString()));
		}
	}
	
	/********************************************************************************************
	*
	* Methods & Data
	*
	*******************************************************************************************/

	private void addPkSpec(StringBuffer buffer) {
		//there could be multiple records so buildup the pk spec 
		//to accomodate that
		Map map = jdbcObj.getFilter();
		//colName/colValue+colName/colValue
		int i =1;
		Iterator itr = map.entrySet().iterator();
		while (itr.hasNext()) {
			// Writes "+" before every pair except the first, e.g. "A/1+B/2". Quotes removed while
			// parsing are not restored.
			if (i > 1) {
				buffer.append("+");
			}
			Map.Entry mapEntry = (Map.Entry)itr.next();
			buffer.append(mapEntry.getKey());
			buffer.append("/");
			buffer.append(mapEntry.getValue());
			i++;
		}
	}

	private String getPkSpec() {
		StringBuffer buffer = new StringBuffer(32);
		addPkSpec(buffer);
		return buffer.toString();
	}

	private static String toFoucsString(String resourceName,
			String tableName, String keySpec) {
		StringBuffer buffer = new StringBuffer(64);
		buffer.append('J');
		buffer.append(":");
		buffer.append(resourceName);
		buffer.append(":");
		buffer.append(tableName);
		buffer.append(":");
		buffer.append(keySpec);
		return buffer.toString();
	}

	private static String getUnqualifiedResourceName(JdbcFocusObject jdbcObj) {
		String name = jdbcObj.getResourceName();
		int x = name.indexOf('.');
		// Only strips when the dot is past position 0; a leading dot leaves the name unchanged.
		if (x > 0) {
			name = name.substring(x+1);
		}
		return name;
	}
	/**********************************************************************************************
	* 
	* Data
	*
	**********************************************************************************************/

	private JdbcFocusObject jdbcObj;
	private String resourceName;
	//cached result of exists()
	private Boolean exists;

}
