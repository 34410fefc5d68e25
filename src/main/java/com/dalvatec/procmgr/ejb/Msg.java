package com.dalvatec.procmgr.ejb;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * String keys for this package. Each CN constant is the index of its key in values, so the two
 * must be kept in step.
 */
public class Msg extends LocalizedStringMap
{
  /** The default DynamicLocalMsg instance.
      The left part of the qualifier is the package where LocalMsg exists */
  public static final DynamicLocalMsg def = new DynamicLocalMsg ( 
    "com.dalvatec.procmgr.ejb" );

  /** The name of the package where LocalMsg exists */
  public static final String pkgName = "com.dalvatec.procmgr.ejb";

  /** Accessor to an element in the String array ( expCannotAcquireSession ). */
  public static final int expCannotAcquireSessionCN = 0;

  /** Accessor to an element in the String array ( expCantDetectPmInsts ). */
  public static final int expCantDetectPmInstsCN = 1;

  /**
   * The order is significant: for example expCantDetectPmInstsCN = 1 selects the second entry.
   */
  public static final String[] values = {
    "expCannotAcquireSession",
    "expCantDetectPmInsts",
  };

  public Msg(Locale locale)
  {
    super(Msg.class,locale);
  }

  /** Returns the complete array of String values associated with this LocalizedStringMap.
   * @return The complete array of String values associated with this LocalizedStringMap.
   *
   * @see LocalizedStringMap#getContents()
   */
  public String[] getContents()
  {
    return values;
  }
}
