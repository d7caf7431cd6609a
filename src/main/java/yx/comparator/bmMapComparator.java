/*
 * Orders maps ascending by lx parsed as an integer, and ascending by the bm string within equal
 * lx; for example, lx 1 sorts before lx 2 whatever bm holds.
 */
package yx.comparator;

import java.util.Comparator;
import java.util.Map;

public class bmMapComparator implements Comparator<Map<String, Object>> {
    @Override
    public int compare(Map<String, Object> map, Map<String, Object> map1) {
        int lx = Integer.parseInt(map.get("lx").toString());
        int lx1 = Integer.parseInt(map1.get("lx").toString());
        if(lx < lx1){
            return -1;
        }else if(lx == lx1){
            String bm = map.get("bm").toString();
            String bm1 = map1.get("bm").toString();
            return bm.compareTo(bm1);
        }else{
            return 1;
        }
    }
}
