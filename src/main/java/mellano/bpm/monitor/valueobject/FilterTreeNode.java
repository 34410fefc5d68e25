/*
 * Node of the filter tree: a display name, a user-defined flag and a FilterType, with fixed
 * localized labels for the tree's standard folders. toString returns the name, so a tree or list
 * shows nodes by that label.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.monitor.FilterType;
import mellano.epi.util.DynamicLocalMsg;

public class FilterTreeNode
{
    static DynamicLocalMsg msg = Msg.def;

    /**
     * Localized labels for the standard nodes, read once when the class loads.
     */
    public static final String PROCINSTROOT    = msg.get( 25 );
    public static final String FOLDERS         = msg.get ( 9 );
    public static final String FILTERS         = msg.get ( 8 );
    public static final String PREDEFINED      = msg.get( 23 );
    public static final String USERDEFINED     = msg.get( 28 );
    public static final String SHARED     	   = msg.get( 26 );
    public static final String PRIVATE         = msg.get( 24 );
    public static final String NOFILTER        = msg.get( 22 );
    public static final String TEMPFILTER      = msg.get( 27 );

    protected String name;
    protected boolean isUserDefined;
    protected boolean isEditable;
    protected boolean isRoot;

    /**
     * Decides isRoot; left null by the protected no-argument constructor.
     */
    FilterType nodeType;

    /*--------------------------------- n'tors ---------------------------------*/
    protected FilterTreeNode()
    {
    }

    /**
     * Sets only the name, user-defined flag and type; the isEditable and isRoot fields are not set
     * here.
     */
    public FilterTreeNode( final String name, final boolean userDefined, final FilterType type )
    {
        this.name = name;
        this.isUserDefined = userDefined;
        nodeType = type;
    }

    /*--------------------------------- methods ---------------------------------*/
    public boolean isRoot()
    {
        // Derived from the node type, true only for rootContainerCN, rather than read from the
        // isRoot field.
        return nodeType == FilterType.rootContainerCN;
    }

    public boolean isEditable()
    {
        // Editability follows the user-defined flag, so only user-defined nodes report themselves
        // as editable.
        return isUserDefined;
    }

    public FilterType getNodeType()
    {
        return nodeType;
    }

    public boolean isUserDefined()
    {
        return isUserDefined;
    }

    /*--------------------------------- overrides ---------------------------------*/
    public String toString()
    {
        // Null for nodes made with the protected constructor.
        return name;
    }

    /*--------------------------------- gets/sets ---------------------------------*/
    public String getName()
    {
        return name;
    }
}
