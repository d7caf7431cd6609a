/*
 * Orders maps descending by the zdrq string, compared character by character, so "b" sorts before
 * "a"; a missing zdrq throws.
 */
package yx.comparator;

import java.util.Comparator;
import java.util.Map;

public class ZdrqMapComparator implements Comparator<Map<String, Object>> {

    @Override
    public int compare(Map<String, Object> map, Map<String, Object> map1) {
        String zdrq = map.get("zdrq").toString();
        String zdrq1 = map1.get("zdrq").toString();

        int re = zdrq.compareTo(zdrq1);
        if(re<0){
            return 1;
        }else if(re == 0){
            return 0;
        }else{
            return -1;
        }
    }
}
