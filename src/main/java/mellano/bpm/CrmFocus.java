/*
 * Wraps a CRM focus object as a Focus. Its objid serves as the path id, and the CboHelper turns
 * its table name into a type number. toString gives "C:table:objid", which fromString parses back
 * through the same helper. exists() reads the objid through the core data path in the current
 * session and caches the answer. validate() checks a requested focus kind and type against the
 * wrapped table.
 */
package mellano.bpm;

import mellano.core.CoreSession;
import mellano.core.datapath.CoreDataPath;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.session.EpiSessionContext;

import com.dalvatec.sam.FocusObjectImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrmFocus extends Focus {

  private final static Log log = LogManagerCls.findLog(CrmFocus.class);

  /**
   * Group 1 takes the table name as word characters and group 2 the objid of 1 to 31 characters;
   * "C:case:268435457" gives "case" and "268435457".
   */
  private static Pattern toStringRe = Pattern.compile("^C:([\\w]+):(.{1,31})$");

  private FocusObjectImpl focusObj;
  /**
   * Null until exists() first runs, then holds its answer so later calls skip the data path read.
   */
  private Boolean exists;

  /**
   * Accepts any Object but rejects null, and anything that is not a FocusObjectImpl, with
   * EpiIllegalArgumentException.
   */
  CrmFocus(Object focusObj) {
    if (focusObj == null)
      throw new EpiIllegalArgumentException(Msg.def.get(541, "focusObj"));
    if (!(focusObj instanceof FocusObjectImpl))
      throw new EpiIllegalArgumentException(Msg.def.get(471, "focusObj", "com.dalvatec.sam.FocusObjectImpl"));
    this.focusObj = (FocusObjectImpl) focusObj;
  }

  /**
   * <p>Constructs a new CrmFocus.</p>
   */
  CrmFocus(FocusObjectImpl focusObj) {
    this((Object) focusObj);
  }

  public boolean exists() {
    if (exists != null)
      return exists.booleanValue();
    if (focusObj == null)
      return false;
    EpiSessionContext session = EpiSessionContext.getCurrentSession();
    CoreSession coreSession = session.getCoreSession();
    // Binds the focus under the name Focus so the path objid resolves against it; a null or empty
    // objid counts as not existing.
    Map contextMap = new HashMap(1);
    contextMap.put("Focus", focusObj);
    String path = "objid";
    String objId = (String) CoreDataPath.readItem(coreSession, contextMap, "Focus", path, 4);
    boolean ret = objId != null && objId.length() > 0;
    exists = Boolean.valueOf(ret);
    return ret;
  }



  public String getObjid(){
      return focusObj.getObjid();
  }

  public int getTableNum(){

      CboHelper cboHelper = CboHelperFactory.get();
      return cboHelper.getCrmTypeNumberFromName(this.focusObj.getTableName());
  }

  public String getPathId(){
      return getObjid();
  }

  public Object getPathContextObject(){
      return this.focusObj;
  }

  public String toString() {
//  C:incidentid:XXXXXXX
  return "C:" + focusObj.getTableName() + ":" + getObjid();
  }

  /**
   * A string that does not fully match the pattern, such as one with an objid over 31 characters,
   * is rejected before the helper builds the focus.
   */
  static CrmFocus fromString(String focusString) {
    if (focusString == null)
      throw new EpiIllegalArgumentException(Msg.def.get(541, "focusString"));
    Matcher m = toStringRe.matcher(focusString);
    if (!m.matches())
      throw new EpiIllegalArgumentException(Msg.def.get(180, focusString));
    // the group(0) is the full string groups 1,2 are the corresponding $()
    String tableName = m.group(1);
    String objId = m.group(2);
    CboHelper cboHelper = CboHelperFactory.get();
    return (CrmFocus) cboHelper.newCrmFocus(tableName, objId);
  }

  public void validate(FocusKind focusKind, String focusType)
    throws EpiIllegalArgumentException
  {
    if (focusKind != FocusKind.crmSchemaCN)
      throw new EpiIllegalArgumentException(Msg.def.get(179, focusKind.toString(), toString()));
    if (focusType == null && focusObj.getTableName() != null)
      throw new EpiIllegalArgumentException(Msg.def.get(552, "focusType"));
    if (!focusType.equals(focusObj.getTableName()))
      throw new EpiIllegalArgumentException(Msg.def.get(181, focusType, toString()));
  }

}
