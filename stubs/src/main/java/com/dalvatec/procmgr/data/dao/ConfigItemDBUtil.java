/* Stand-in for the older process engine (com.dalvatec.procmgr.data.dao): reads configuration items. */
package com.dalvatec.procmgr.data.dao;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.ConfigItemVO;

import java.util.Map;

/**
 * Reads configuration items from table_config_itm: the value is the item's i_value, or its
 * str_value as a number where the table has no i_value; a missing item, or one without a number,
 * reads as 0.
 */
public class ConfigItemDBUtil {

    private ConfigItemDBUtil() {
    }

    public static ConfigItemVO findConfigItemByName(Session session, String name) {
        Map row = CpmDb.queryOne("select * from table_config_itm where name = ?", new Object[] { name });
        int value = 0;
        if (row != null) {
            Object v = row.containsKey("i_value") ? row.get("i_value") : row.get("str_value");
            if (v instanceof Number) {
                value = ((Number) v).intValue();
            }
            else if (v != null) {
                try {
                    value = Integer.parseInt(v.toString().trim());
                }
                catch (NumberFormatException e) {
                    value = 0;
                }
            }
        }
        return new ConfigItemVO(name, value);
    }
}
