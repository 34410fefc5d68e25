/*
 * A resource table of message keys for this package, served through LocalizedStringMap. Each int
 * constant is the index of its key in values: ChoiceControlType_checkBoxGroupCN (0) selects the
 * first entry, and errIllegalValueCN (17) selects the last of the 18. The constants and the array
 * must therefore keep the same order. The constructor registers Msg.class with a locale, and
 * getContents supplies the array.
 */
package mellano.bpm.lite;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

public class Msg extends LocalizedStringMap
{
  public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.bpm.lite");


  public static final String pkgName = "mellano.bpm.lite";


  public static final int ChoiceControlType_checkBoxGroupCN = 0;
  public static final int ChoiceControlType_comboBoxCN = 1;
  public static final int ChoiceControlType_noControlCN = 2;
  public static final int ChoiceControlType_radioButtonGroupCN = 3;
  public static final int ChoiceControlType_textFieldCN = 4;
  /**
   * These QueryOp_ keys match the "QueryOp_" + name keys that QueryOp.toString(Locale) looks up in
   * this package, so renaming an operator means renaming its key here.
   */
  public static final int QueryOp_afterCN = 5;
  public static final int QueryOp_beforeCN = 6;
  public static final int QueryOp_containsCN = 7;
  public static final int QueryOp_endsWithCN = 8;
  public static final int QueryOp_equalsCN = 9;
  public static final int QueryOp_gtCN = 10;
  public static final int QueryOp_isNullCN = 11;
  public static final int QueryOp_likeCN = 12;
  public static final int QueryOp_ltCN = 13;
  public static final int QueryOp_neCN = 14;
  public static final int QueryOp_noNullCN = 15;
  public static final int QueryOp_startsWithCN = 16;
  public static final int errIllegalValueCN = 17;


  public static final String[] values = {
"ChoiceControlType_checkBoxGroup" ,


"ChoiceControlType_comboBox" ,


"ChoiceControlType_noControl" ,


"ChoiceControlType_radioButtonGroup" ,


"ChoiceControlType_textField" ,


"QueryOp_after" ,


"QueryOp_before" ,


"QueryOp_contains" ,


"QueryOp_endsWith" ,


"QueryOp_equals" ,


"QueryOp_gt" ,


"QueryOp_isNull" ,


"QueryOp_like" ,


"QueryOp_lt" ,


"QueryOp_ne" ,


"QueryOp_noNull" ,


"QueryOp_startsWith" ,


"errIllegalValue" ,
  };

  /** construct for the given locale */
	public Msg (Locale locale) { super(Msg.class, locale); }


  /**
   * Returns the shared static array itself, not a copy, so callers must not write into it.
   */
  public String[] getContents() { return values; }
}
