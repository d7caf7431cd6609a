/*
 * Orders maps by their lastModified value parsed as a long, largest first, so a map holding 200
 * sorts before one holding 100.
 */
package yx.comparator;

import java.util.Comparator;
import java.util.Map;

public class FileModifyDateMapComparator implements Comparator<Map<String, Object>> {
    @Override
    public int compare(Map<String, Object> map, Map<String, Object> map1) {
        long val1 = Long.parseLong(map.get("lastModified").toString());
        long val2 = Long.parseLong(map1.get("lastModified").toString());

        if(val1>val2){
            return -1;
        }else if(val1==val2){
            return 0;
        }else{
            return 1;
        }
    }
}
