/*
 * Type-safe enumeration of column sort orders: ascending, descending, none and badValue, each
 * pairing a name with an int code from 0 to 3. The constants are built in declaration order, and a
 * static initializer then fills a lookup table used by name lookup and copying. Deserialization
 * maps back through the int code, so each order stays one shared instance and reference comparison
 * holds.
 */
package mellano.epi.common.util.sqlfilterdata.types;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.NoSuchElementException;

public final class DisplayColumnOrder implements Serializable, mellano.epi.reflect.Enum
{
   static final long serialVersionUID = 1L;
   public final int value;
   private final String name;
   public static final int ascendingEnumValCN = 0;
   public static final int descendingEnumValCN = 1;
   public static final int noneEnumValCN = 2;
   public static final int badValueEnumValCN = 3;
   /**
    * Indexed by code; filled by init only after the four constants exist, because static
    * initializers run in textual order.
    */
   private static final DisplayColumnOrder[] objects = new DisplayColumnOrder[4];
   public static final DisplayColumnOrder ascendingCN = new DisplayColumnOrder("ascending", 0);
   public static final DisplayColumnOrder descendingCN = new DisplayColumnOrder("descending", 1);
   public static final DisplayColumnOrder noneCN = new DisplayColumnOrder("none", 2);
   public static final DisplayColumnOrder badValueCN = new DisplayColumnOrder("badValue", 3);

   static
   {
      init();
   }

   private static void init()
   {
      // Starting at -1 with pre-increment puts each constant at the index equal to its code, for
      // example noneCN at 2.
      int i = -1;
      objects[++i] = ascendingCN;
      objects[++i] = descendingCN;
      objects[++i] = noneCN;
      objects[++i] = badValueCN;
   }

   private DisplayColumnOrder(String name, int value)
   {
      this.value = value;
      this.name = name;
   }

   public String toString()
   {
      return name;
   }

   /**
    * Linear, case-sensitive match on name; an unknown name or null throws NoSuchElementException.
    */
   public static DisplayColumnOrder valueOf(String s)
   {
      int num = objects.length;
      for (int i = 0; i < num; i++)
      {
         if (objects[i].name.equals(s))
            return objects[i];
      }
      throw new NoSuchElementException("DisplayColumnOrder.valueOf " + s);
   }

   public static DisplayColumnOrder valueOf(int val)
   {
      switch (val)
      {
            case 0 : return ascendingCN;
            case 1 : return descendingCN;
            case 2 : return noneCN;
            case 3 : return badValueCN;
            default : throw new NoSuchElementException("DisplayColumnOrder.valueOf " + val);
      }
   }

   /**
    * Returns a fresh copy so callers cannot change the shared table.
    */
   public static final DisplayColumnOrder[] getObjects()
   {
      DisplayColumnOrder[] retVal = new DisplayColumnOrder[objects.length];
      for (int i = 0; i < objects.length; i++)
         retVal[i] = objects[i];
      return retVal;
   }

   public int getValue()
   {
      return this.value;
   }

   /**
    * Swaps a deserialized copy for the matching constant; a code outside 0 to 3 throws
    * NoSuchElementException.
    */
   private Object readResolve() throws ObjectStreamException
   {
      return valueOf(value);
   }

}
