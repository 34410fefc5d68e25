package mellano.epi.common.ui.pathhelper;

import java.util.Map;

/**
 * This class provides additional contextual information about paths
 * starting at a particular root.
 */
public abstract class PathContext {

    protected static final String EMPTY_STRING = "";
    /**
     * Subclasses must set this; getPathPrefix calls toUpperCase on it when the path is not empty,
     * so a null prefix fails there.
     */
    protected String  pathPrefix = null;

    /** get user visible name of this context. */
    abstract public String getName();

    /** get user visible name of the DB table, or null. */
    public String getDbTableName() {
        return null;
    }

    /*
     * Return a PathContextData implementor, or null. Default impl. returns null.
     */
    public Object getDataPathContextData() {
        return null;
    }

    /*
     * Return a DataPathInfoSource implementor, or null. Default impl. returns null.
     */
    public DataPathInfoSource getDataPathInfoSource() {
        return null;
    }

    /** If path starts with this.pathPrefix (not case sensitive), return the prefix, otherwise an empty string. A null or empty path returns this.pathPrefix. */
    public String getPathPrefix(String path){
        if((path != null) && path.length() > 0){
            // For example, pathPrefix "$Focus" with path "$focus.x" returns "$Focus", with the
            // original case of the prefix.
            if(path.toUpperCase().startsWith(pathPrefix.toUpperCase())){
                return pathPrefix;
            }
            else {
                return EMPTY_STRING;
            }
        }
        else {
            // With an empty path the prefix is returned as is. Callers such as the filter panel
            // pass null to get the prefix itself.
            return pathPrefix;
        }
    }

    /** Returns true only when path is null or empty. */
    public boolean pathRequiresOnSelect(String path){
        if((path != null) && path.length() > 0){
            return false;
        }
        else {
            return true;
        }
    }

    /** Add a column name and/or alias to coreExprContextMap. */
    abstract public void addContextForMellanoCore(Map coreExprContextMap);

    /** call when the user selects this PathContext's name as the start point for a new path. Return the new pathPrefix */
    abstract public String onSelect();

    @Override
    public String toString(){
        return getName();
    }
}
