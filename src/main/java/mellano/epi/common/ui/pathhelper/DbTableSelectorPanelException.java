package mellano.epi.common.ui.pathhelper;

import mellano.epi.error.ApplicationException;

/**
 *
 * <p>
 * Signals an exceptional wrong-ness in the use of a DbTableSelectorPanel.</p>
 *
 *
 */

public class DbTableSelectorPanelException extends ApplicationException
{

   /**
    * Changing this breaks deserialization of earlier serialized instances.
    */
   static final long serialVersionUID = 1L;

   public DbTableSelectorPanelException(String msg)
   {
      super(msg);
   }
   
   public DbTableSelectorPanelException(String msg, Throwable t)
   {
      super(msg, t);
   }

}
