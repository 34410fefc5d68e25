package mellano.epi.common.ui.pathhelper;

/**
 * Stores a path selection in a path expression popup.
 *
 * Implementation note: the variable name "path" is used instead of "expr" for
 * dialogs to avoid confusion between the entities it represents vs. path
 * expessions that you can enter as a string.
 */
public class PathSelection
{
    /** Stores the path, in the path expression syntax that Mellano Core uses,.
     *  For example:  Mvno_Rfc_Connection:Mbs_RfcSaveConnection:BizRules
     */
    protected  String path = "";

    /** Prefix must not be modifieable, because if you allow modification, the user
     * can delete it, and then it is hard to distinguish between
     * Mvno_Rfc_Connection:XXXXX and CLASS:Mvno_Rfc_Connection:XXXXX
     */
    protected  String prefix = null;

    /**
     * Never changed in this class; only subclasses can report an unparseable initial path.
     */
    protected boolean initPathParseable = true;


    /** Blank constructor for subclasses. */
    public PathSelection()
    {
    }


    /**
     * A null context leaves prefix null, which makes isValidPath throw on any non-blank path.
     */
    public PathSelection( PathContext pathCtx, String initPath )
    {
        if (pathCtx != null) {
        prefix = pathCtx.getPathPrefix(initPath); }

        if (initPath != null) {
          path = initPath; }
    }


    public String getPath()
    {
        return path;
    }



      /** The application should override this method if
       * it has any application constraints.
       *
       * In the default implementation path should either be blank
       * or start with the prefix and be longer than it.
       *
       * @param constraint  the range restriction of the selection.
       * @param canEraseFully  whether a blank path is acceptable.
       * @return true if it is of the approved range, false if not.
       */
      public boolean isValidPath(SelectionConstraint constraint , boolean canEraseFully) {
          boolean status = true;

          // Blank is checked first so a null prefix is never touched for an empty path.
          if (path.length() <= 0)
              {
                  // It is up to the caller to decide what to do with a blank value. If they
                  // have canEraseFully true than it is ok.
                  return canEraseFully;
              } else {
          // upper case before checking;
          // this increases the reliance on the Locale
          if  (!path.toUpperCase().startsWith(prefix.toUpperCase())) {
              status = false ;
          } else {
              // A path equal to the prefix alone, e.g. "CLASS:", is rejected because nothing was
              // chosen after it.
              if (!(path.length() > prefix.length())) {
                  status = false;
              }
          }
           }
          return  status;
      }

  /** Whether the initial path can be parsed.
   *
   * Note that client can still call setPath itself.
   */
  public boolean isInitialPathParseable()
  {
      return initPathParseable;
  }


    public void setPath(String newval) {
        path = newval;
    }

    /** If the path contains a slash and a colon, it is assumed to start with a class
     * (typically the class:instanceID of the root of the expression),
     * and to be a path expression string, and it is quoted like this:
     * Patient:"<$Address.City/$>"
     *
     * The class (up thru the first colon) stays on the outside of the quoted string.
     * @return path in the core expression syntax
     */
    public String getPathForExpr() {
    	String originalPath = getPath();
        // Only a slash after position 0 marks an expression; "Patient:Name" is returned unchanged.
        if ( (originalPath != null) &&
        	 (originalPath.indexOf('/') > 0)) {   //this is a pathexpr so quote it

        	int x = originalPath.indexOf(':');
            if ( x > 0 ) {
                // make stringbuffer w/ initial size
                StringBuffer buffer =
                    new StringBuffer(originalPath.length() + 2);

                // Example: Patient:$Address.City/ becomes Patient:"$Address.City/", with the class
                // left outside the quotes.
                buffer.append(originalPath.substring(0, x + 1));
                buffer.append('\"');
                buffer.append(originalPath.substring(x + 1));
                buffer.append('\"');
                return buffer.toString();
            }
        }
        return originalPath;
    }

    /** See getPathForExpr.
     * @return original value of path (unquoted).
     */
    static String getOriginalPath(String path)
    {
        // Inverse of getPathForExpr: quotes are stripped only when the text right after the first
        // colon starts with a quote and the string ends with one.
        if ( (path !=null) &&
        	 (path.indexOf('/') > 0)) {    // if path expr

            // Trimming happens only on the expression branch, so other paths come back untrimmed.
            path = path.trim();
            int x = path.indexOf(':');
            if ( (x > 0 ) &&
                (path.length() > x + 2)  &&
                (path.charAt(x + 1) == '\"') &&
                (path.charAt(path.length()-1) == '\"')) {

                // make stringbuffer w/ initial size
                StringBuffer buffer =
                    new StringBuffer(path.length()-2);

                buffer.append(path.substring(0, x + 1));
                buffer.append(path.substring(x + 2, path.length() - 1 ));
                return buffer.toString();
            }
        }
        return path;
    }

}
