package mellano.bpm;

import mellano.bpm.lite.DatabaseQuery;
import mellano.bpm.monitor.valueobject.FlexAttrVo;
import mellano.core.CoreSession;
import mellano.epi.util.params.StringHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Set of CBO specific features used by the engine, which can be configured.
 *
 * @see CommonCboHelper
 */
public interface CboHelper extends CommonCboHelper {
    // ============================================================
    // Clarify SAM related methods
    // ============================================================

    /**
     * This init method is for needs, server side init for persistency usages. Make sure the usages of
     * this method are SAM related only on server side, otherwise you'll need to split this to this two
     * types of init methods.
     */
    void initInAppServer();

    /**
     * @deprecated -- should be used only by SAM related code.
     */
    public abstract Object newSamFocusObject(String objType, String objid);

    /**
     * Generates the appropriate SAM focus object for the given step means related objid, using the
     * Sam Focus Cache
     */
    public abstract Object newSamFocusObjectForStepInst(StepInst stepInst);

    /**
     * Generates the appropriate SAM focus object for the given step means related objid, using the
     * Sam Focus Cache
     */
    public abstract Object newSamFocusObjectForAlarmInst(AlarmInst alarmInst);

    /**
     * Generates the appropriate SAM focus object for the given narrative means related objid, using
     * the Sam Focus Cache
     */
    public abstract Object newSamFocusObjectForProcInst(ProcInst procInst);

    /**
     * Generates the appropriate SAM focus object for the given fault info pbject means related objid,
     * using the Sam Focus Cache
     *
     */
    public abstract Object
        newSamFocusObjectForFaultInfo(LazyFaultInfoObjidComputer objFaultInfo);

    /**
     * Create a new SAM JDBC Focus Object cdo with the given table name, PK attributes, and resource name.
     * How this is to be done is to be implemented for each CBO seperately.
     *
     * @param jdbcTableName table name of specified focus
     * @param filter map of PK (name, value) attribute pairs
     * @param resourceName name of the JDBC resource
     *
     * @return a SAM focus object for specified PK Attribute values
     */
    public abstract Object
        newSamJdbcFocusObject(String jdbcTableName, HashMap filter, String resourceName);

    /**
     * Crate a new generic Focus Object with the given table name and id and session.
     */
    public abstract Focus newCrmFocus(String jdbcTableNameAsHashString,
            String objid);

    /**
     * Crate a new Focus Object cdo from string .
     */
    public abstract Focus newCrmFocusFromFocusString(String focusString);

    /**
     * Crate a new Jdbc Focus Object cdo with the given table name and pk value and session.
     */
    public abstract Focus newJdbcFocus(String jdbcTableNameAsHashString,
            String pathId);

    /**
     * Crate a new Jdbc Focus Object cdo from string.
     */
    public abstract Focus newJdbcFocusFromFocusString(String focusString);

    /**
     * Crate a new generic Focus Object from a cdo and proc
     */
    public abstract Focus newFocusFromMyIter(Object focusObject, BusinessProcess proc);

    /**
     * Get the CBO specific class used to represent a SAM based focus object: The main purpose of this
     * is to enable certain EPI specific features like actors, and process placeholders which need to
     * inspect the runtime class of SAM based focus objects. StepHistBuilder uses this to check if a
     * turns out value is of that type. GuiBuilder uses this to perform CTI searching based Focus
     * typing.
     *
     * @see StepInst#getTurnsOut();
     */
    public abstract Class getSamFocusObjClass();

    /**
     * Returns the objid used by the CBO to identify the specific focus object. This is cbo implemented
     * since it is needed for objects rendered through Sam Implementation. The implementation aslo has
     * to hanle the ProcInstProxy case. In earlier implementations this method was used only for SAM
     * cdos, so this information existed without it.
     *
     * @see ImplProcHelperClarify3.isSamCdo()
     *
     */
    public abstract String samFocusObjToObjid(Object samFocusObj);

    /**
     * Translates a SAM cdo and returns its typenumber, works for tables only
     * TABLE_AR operating on a table_admin_source field returns TABLE_AR
     *
     * @see ImplProcHelperClarify3.isSamCdo()
     */
    public abstract int samFocusObjToTypeNumber(Object samFocusObj);

    /**
     * Gets the typeXXX Field on source table, even if it is known that the type of the SAM object is
     * of TABLE_ADMIN_SOURCE The implementation aslo has to hanle the ProcInstProxy case. In earlier
     * implementations this method was used only for SAM cdos, so this information existed without it.
     *
     * @see ImplProcHelperClarify3.isSamCdo()
     *
     */
    public abstract String samFocusObjToTypeName(Object samFocusObj);

    /**
     * @deprecated Get table name of SAM JDBC Focus Object The main goal of this is to check certain
     * conditions but was defined to manipulate with a JDBC Focus object (see getSamFocusObjTypeNumber)
     *
     */
    public abstract String samJdbcFocusObjToTableName(Object samJdbcFocusObj);

    // ============================================================

    /**
     * Cbo specific implementation, for using SamTypeController get pointer to number type.
     *
     * @deprecated EPI type
     *
     */
    public abstract int getCrmTypeNumberFromName(String sztypeName);

    /**
     * Cbo specific implementation, for using SamTypeController get pointer to number type.
     *
     */
    public abstract String getCrmTypeNameFromNumber(int typeno);

    /**
     * Get the CdoManager object from cbo.
     */
    public abstract Object newCdoManager();

    /**
     * Get the CdoManager object from cbo, restored from the given
     * XML representation of a CdoManager.
     */
    public abstract Object newCdoManager(String cdoMgrAsXml);

    // ============================================================
    // Session related methods
    // ============================================================

    /**
     * Retrieve the list delimiter string for the given session according to system locale settings.
     *
     * @param cboSession The session to use.
     */
    abstract String getListDelimiter(CoreSession cboSession);

    // ============================================================
    // CoreExpr related methods
    // ============================================================

    /**
     * Retrieve the CalendarHandler from the DateExpr of CexprHelper
     *
     * @return The appropriate calendar handler corresponding to the setting in the DateExpr
     */
    public abstract CoreExprHelper.CalendarHandler getCalendarHandler();

    // ============================================================
    // Misc
    // ============================================================

    /**
     * Get the user id of the user in the given (CBO/Core/EPI/CRM) session
     */
    String getIdFromCrmSession(CoreSession cboSession, StringHolder userType);

    /**
     * Get the session instance from an id returned from the getIdFromSession method
     */
    CoreSession getCrmSessionFromId(String sessionId);

    /**
     * Called when the Application object is needed to create a CRMSession
     *
     * @return An instance of class Application.
     */
    Object getApplication();

    /**
     * Called when shutdown is detected, some CBO imlpemntation may require some closing of resourcea
     * needle here
     */
    void shutdown();

    /**
     * @deprecated -- MIGRATED
     */
    public abstract FlexAttrVo[] getFlexAttrsForInstance(String instanceObjid,
            String tableName);

    /**
     * For given JDBC driver, URL, user and password, return CRM db password, in SAM handle this by using
     * BaseDataAccessLocator and CRMUnloginSession as helper, will throw exceptions from there.
     */
    public abstract String getDbPassword(String jdbcDriver, String jdbcUrl,
            String user, String password);

    // ============================================================
    // Persistency methods
    // ============================================================

    /**
     * Serializes the object into a byte array, in order to store it in a persistent entity.
     */
    public abstract byte[] serializeDurableObject(Serializable obj);

    /**
     * Deserializes the byte array which originated from the serializeDurableObject call.
     */
    public abstract Object deserializeDurableObject(byte[] data);

    /**
     * Runs the given database queries and returns the resulting row values.
     */
    public abstract List oneRowQuery(DatabaseQuery[] dbQueries);
}
