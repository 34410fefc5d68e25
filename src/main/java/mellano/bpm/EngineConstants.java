/*
 * Pairs each PM comparison operator's display text with an int code, and maps those codes to core
 * operator codes through a private table indexed by code.
 */
package mellano.bpm;

public class EngineConstants {
 
 public static final String PM_OPERATOR_NOT_EQUALS = "!=";
  public static final String PM_OPERATOR_GREATER_OR_EQUAL = ">=";
  public static final String PM_OPERATOR_LESS_OR_EQUAL = "<=";
  public static final String PM_OPERATOR_EQUALS = "=";
  public static final String PM_OPERATOR_GREATER_THAN = ">";
  public static final String PM_OPERATOR_LESS_THAN = "<";
  public static final String PM_OPERATOR_SUBSTRING = "substring";
  public static final String PM_OPERATOR_STARTS_WITH = "starts with";
  public static final String PM_OPERATOR_ENDS_WITH = "ends with";
  public static final String PM_OPERATOR_IN = "in list";
  public static final String PM_OPERATOR_CONTAINS = "list contains";
  
  /**
   * Each code is the index of its text in ALL_PM_OPERATORS and of its core code in
   * PM2CORE_OPER_MAP. Adding an operator therefore means appending to both arrays at the same
   * position.
   */
  public static final int PM_NOT_EQUALS = 0;
  public static final int PM_GREATER_OR_EQUAL = 1;
  public static final int PM_LESS_OR_EQUAL = 2;
  public static final int PM_EQUALS = 3;
  public static final int PM_GREATER_THAN = 4;
  public static final int PM_LESS_THAN = 5;
  public static final int PM_SUBSTRING = 6;
  public static final int PM_STARTS_WITH = 7;
  public static final int PM_ENDS_WITH = 8;
  public static final int PM_IN = 9;
  public static final int PM_CONTAINS = 10;
  
  // ALL_PM_OPERATORS always contains all the PM operators, in the order defined
  // in the PM_xxx constants above
  public static final String[] ALL_PM_OPERATORS = new String[]{
         PM_OPERATOR_NOT_EQUALS, PM_OPERATOR_GREATER_OR_EQUAL, PM_OPERATOR_LESS_OR_EQUAL, 
         PM_OPERATOR_EQUALS, PM_OPERATOR_GREATER_THAN, PM_OPERATOR_LESS_THAN,
         PM_OPERATOR_SUBSTRING, PM_OPERATOR_STARTS_WITH, PM_OPERATOR_ENDS_WITH,
         PM_OPERATOR_IN, PM_OPERATOR_CONTAINS};
         
  // core operator code for each PM_xxx constant, indexed by that constant
  private static final int[] PM2CORE_OPER_MAP = new int[]{
         62, 61, 59, 64, 60, 58,
         15, 12, 14, 15, 15};
         
  /**
   * Returns the table entry for a PM code, e.g. PM_EQUALS (3) reads index 3; codes outside 0 to
   * 10, such as -1 or 11, return -1 instead of throwing. Indexes 6, 9 and 10 hold the same core
   * code, so the mapping cannot be reversed.
   */
  public static int getCoreOperator(int apmOp){
    if((apmOp >= 0) && (apmOp < PM2CORE_OPER_MAP.length)) {
      return PM2CORE_OPER_MAP[apmOp];
    } else {
      return -1;
    }    
  } 
}
