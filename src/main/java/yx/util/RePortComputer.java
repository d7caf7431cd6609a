/*
 * Totals chosen numeric columns over a list of row maps.
 */
package yx.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RePortComputer {

    /**
     * getSum(检索列表，列名称)
     *
     * @param list
     * @param colStr
     * @return
     */
    public static Map<String, Object> getSum(List<Map<String, Object>> list,
                                             String colStr) {
        // Columns are split on commas without trimming, and rows lacking a column are skipped.
        // Rows {a:1}, {a:2.5}, {b:3} with "a,b" give a=3.5 and b=3.0; a column found in no row
        // totals 0.0.
        String[] columns = colStr.split(",");
        Map<String, Object> rtn = new HashMap<String, Object>();
        for (String column : columns) {
            double sum = 0.000;
            for (Map<String, Object> row : list) {
                if (row.containsKey(column)) {
                    sum += Double.parseDouble(row.get(column).toString());
                }
            }
            rtn.put(column, sum);

        }

        return rtn;
    }
}
