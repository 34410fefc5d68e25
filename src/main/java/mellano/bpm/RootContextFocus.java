/*
 * Focus that points at one root context and converts it to and from text and to a JDBC row. A
 * context is reached directly, through the "R:class:id" string that toString writes and fromString
 * reads, or through a key-column/value path id; both string forms strip single quotes around the
 * id and load the object with DataMap.findOrLoad. Table name, key column and data map are found by
 * getTableInfo from the DataMap whose single business attribute is the context's "Id". The package
 * getters fill these cached fields on first use.
 */
package mellano.bpm;

import mellano.epi.datamanager.DataMap;
import mellano.epi.datamanager.Side;
import mellano.epi.datamanager.ValueMap;
import mellano.epi.datamanager.jdbc.JdbcIntermediate;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.CanBeTransient;
import mellano.epi.reflect.Transactional;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RootContextFocus extends Focus {
    /**
     * Parses toString output: for example "R:a.b.Order:42" gives class "a.b.Order" and id "42".
     * The class group cannot contain a colon, so the first colon after the class ends it, and the
     * rest, colons included, becomes the id.
     */
    private static Pattern toStringRe = Pattern.compile("^R:([\\w*\\.?]*):(.+)$");
    /**
     * A path id such as "ORDER_ID/'A1'" gives column "ORDER_ID" and value "'A1'"; only the value
     * part is used afterwards.
     */
    private static Pattern pathIdRe = Pattern.compile("^(\\w*)/(.+)$");
    private static Pattern quotedkeyValRe = Pattern.compile("^'([^']+)'$");
    private static Pattern numberRe = Pattern.compile("^[0-9]*$");

    private RootContext rootContext;
    private String tableName = null;
    private String keyColumnName = null;
    private DataMap dataMap = null;
    /**
     * Set when the key column is a char or String, which makes getKeyVal quote ids that are not
     * purely numeric.
     */
    private boolean isValStr = false;
    
    private RootContextFocus() {
    }

    public RootContextFocus(RootContext rootCxt) {
        this.rootContext = rootCxt;
    }

    /**
     * focusType is taken as the root context class name; if pathId lacks the column/value form,
     * rootContext stays null.
     */
    public RootContextFocus(String focusType, String pathId) {
        Matcher m = pathIdRe.matcher(pathId);
        if (m.matches()) {
            String id = m.group(2);
            m = quotedkeyValRe.matcher(id);
            if (m.matches()) id = m.group(1);
            this.rootContext = getRootContextByFind(focusType, id);
        }
    }

    /**
     * Reports presence unconditionally, even when no root context was found.
     */
    public boolean exists() {
        return true;
    }

    private void getTableInfo(){
        DataMap dMap =null;
        String colName = null;
        String tableName = null;
        
        // Without a root context the cached fields stay null, so each later getter call runs this
        // method again.
        if (this.getRootContext()==null) return;
        
        Class cls = this.getRootContext().getClass();
        Attribute atr = Attribute.requireAttribute(cls, "Id");
        Collection maps = DataMap.getDataMaps(cls, atr, Side.bizCN);
        if (!maps.isEmpty()) {
            mapLoop:
            for (Iterator itr = maps.iterator(); itr.hasNext();) {
                DataMap map = (DataMap)itr.next();
                ValueMap[] vMaps= map.getConstraintMaps(Side.bizCN);
                if (vMaps!=null){
                    for (int i=0, num = vMaps.length; i<num;i++){
                        ValueMap vMap = vMaps[i];
                        Attribute[] atrs = vMap.getBizAtrs();
                        // Accepts only a constraint map whose sole business attribute is the "Id"
                        // attribute; the first intermediate attribute of that map names the key
                        // column.
                        if (atr!=null && atrs.length == 1 && atrs[0]==atr){
                            dMap = map;
                            Attribute[] iAtrs = vMap.getIntermediateAtrs();
                            colName = iAtrs[0].getName();
                            Class intCls = dMap.getClass(Side.intermediateCN);
                            Attribute iAtr = iAtrs[0];
                            Class atrCls = iAtr.getType();
                            if (atrCls.isPrimitive() && atrCls==char.class || String.class == atrCls) {
                               isValStr = true; 
                            }
                            if (JdbcIntermediate.class.isAssignableFrom(intCls)) {
                                try{
                                    JdbcIntermediate tmpObj = (JdbcIntermediate)intCls.newInstance();
                                    tableName = tmpObj.getTableName();
                                    // This break leaves both loops, so later maps cannot replace
                                    // the map that gave the table name.
                                    break mapLoop;
                                } catch (Exception e){/*nothing to do here*/}
                            }
                              // Reached when the intermediate class is not a JdbcIntermediate or
                              // could not be instantiated; the column and map are kept, but
                              // tableName stays null.
                              break mapLoop;
                        }
                    }
                }
            }
         }
        // All three fields are overwritten together, with null wherever nothing matched.
        this.keyColumnName =colName;
        this.tableName= tableName;
        this.dataMap = dMap;
     }
    
    /**
     * A null result is not cached, so for a context with no matching map every call runs
     * getTableInfo again.
     */
    String getTableName() {
        if (this.tableName == null){
            getTableInfo();
        }
        return this.tableName;
    }
    
    String getKeyColumnName() {
        if (this.keyColumnName == null) {
            getTableInfo();
        }       return this.keyColumnName;
    }
    
    DataMap getDataMap(){
        if (this.dataMap == null) {
            getTableInfo();
        }       return this.dataMap;
    }
        
    public RootContext getRootContext() {
        return this.rootContext;
    }
    public Object getRootContextObject () {
        return this.rootContext;
    }
    public String getPathId() {
        String keyName = getKeyColumnName(); 
        String keyValue = getKeyVal();
        return keyName + "/" + keyValue;
    }

    /**
     * For string keys, an id that is not all digits is wrapped in single quotes. For example "A1"
     * becomes "'A1'", so getPathId gives "KEY/'A1'", while "42" stays unquoted; the path-id
     * constructor strips those quotes again.
     */
    private String getKeyVal(){
        String keyValue = this.rootContext.getId();
        if (this.isValStr && !isValidNumber(keyValue)){
            keyValue = "'"+ keyValue +"'";
        }
        return keyValue;
    }
    private boolean isValidNumber(String strVal){
        Matcher m = numberRe.matcher(strVal);
        return m.matches();
    }

    /**
     * Returns null unless both table and key column were resolved; the filter uses the raw,
     * unquoted id, and the table name is lowercased.
     */
    public Object getPathContextObject() {
        String tableName = getTableName();
        String keyName = getKeyColumnName();
        
        if ((tableName == null) || (keyName == null))
            return null;
        
        HashMap filter = new HashMap();
        filter.put(keyName, this.rootContext.getId());

        FocusObjectHelper helper = ProcExecutor.getFocusObjectHelper();
        
        return helper.newJdbcFocusObject(tableName.toLowerCase(), filter, 
                                            FocusObjectHelper.coreJdbcResourceName);
    }

    public String toString() {
        return "R:" + getRootContext().getClass().getName() + ":" + this.rootContext.getId();
    }
    
    /**
     * Inverse of toString. The focus is built with the private constructor, and an id that arrives
     * as 'value' is unquoted before loading.
     */
    public static RootContextFocus fromString(String focusString) {
        RootContextFocus focus = new RootContextFocus();

        if (focusString == null) {
            throw new EpiIllegalArgumentException( Msg.def.get(541, "focusString") );
        }
        Matcher m = toStringRe.matcher(focusString);
        if (!m.matches()) {
            throw new EpiIllegalArgumentException( Msg.def.get(180, focusString));
        }
        String className = m.group(1);
        String id = m.group(2);
        m = quotedkeyValRe.matcher(id);
        if (m.matches()) id = m.group(1);
        
            focus.rootContext = getRootContextByFind(className,id);
        return focus;
    }

    public void validate(FocusKind focusKind, String focusType) 
                throws EpiIllegalArgumentException {
        // Only root-context focus kinds pass. focusType must then load as a class that the held
        // context is an instance of, so a superclass or interface name also passes.
        if ( focusKind != FocusKind.rootContextCN) {
            throw new EpiIllegalArgumentException( 
                    Msg.def.get(179, focusKind.toString(), this.toString()));
        }
        Class defnClass = null;
        try {
            defnClass = Class.forName(focusType);
        } catch (Exception e) {
            throw new EpiIllegalArgumentException(Msg.def.get(537, focusType), e);
        } 
        if (!defnClass.isInstance(this.getRootContext())) {
            throw new EpiIllegalArgumentException( Msg.def.get(181, focusType, this.toString()));
        }
    }

    /**
     * Any failure, from an unknown class to a failed load or a wrong type, is rethrown as
     * EpiIllegalArgumentException carrying the original message and cause.
     */
    private static RootContext getRootContextByFind(String rootClsName, String id) {
        RootContext ctx = null;
        try{
            Class cls = Class.forName(rootClsName);
            ctx = (RootContext)DataMap.findOrLoad(cls,id);
        } catch (Exception e){ 
            throw new EpiIllegalArgumentException(e.getMessage(), e); 
        }
        return ctx;
    }

    /**
     * Returns false, rather than failing, for contexts that do not implement Transactional.
     */
    boolean isNew() {
        return (((this.rootContext instanceof Transactional) &&
            ((Transactional) this.rootContext).isNew()));
    }

    /**
     * Likewise, returns false for contexts that do not implement CanBeTransient.
     */
    boolean isTransient()
    {
        return((this.rootContext instanceof CanBeTransient) && 
               ((CanBeTransient) this.rootContext).isTransient());
    }

}
