package mellano.epi.common.ui.pathhelper;

/**
 * <p>PathContext Base class for providing $Focus path contexts for server-side objects</p>
 *
 * <p>The dataPathInfoSource for FocusContext-derived classes is used by a 
 * DbPathSelection to get information about the fields of the table specified in the
 * initialization process.</p>
 *
 * <p>See also:
 *     {@link PathContext PathContext}, and
 *     {@link DbPathSelection DbPathSelection}.</p>
 *
 */
public abstract class FocusContext extends PathContext
{

   /**
    * The same context name without the '$' that FOCUS_CONTEXT carries.
    */
   protected static final String FOCUS_CONTEXT_WITHOUT_DOLLAR = "Focus";
   public static final String FOCUS_CONTEXT = "$Focus";

   /**
    * Left null here; subclasses must set it before a path is parsed, since DbPathSelection casts
    * and uses it.
    */
   protected DataPathInfoSource dataPathInfoSource = null;

   /**
    * see {@inheritDoc}
    */
   public DataPathInfoSource getDataPathInfoSource()
   {
      return dataPathInfoSource;
   }

   /**
    * see {@inheritDoc}
    */
   public abstract String getName();

   /**
    * see {@inheritDoc}
    */
   public String onSelect()
   {
      return pathPrefix;
   }

}
