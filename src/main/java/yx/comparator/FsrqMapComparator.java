/*
 * Orders maps ascending by the fsrq string, compared character by character, and breaks ties with
 * the integer sortid.
 */
package yx.comparator;

import java.util.Comparator;
import java.util.Map;

public class FsrqMapComparator implements Comparator<Map<String, Object>> {
    @Override
    public int compare(Map<String, Object> map, Map<String, Object> map1) {
        String fsrq = map.get("fsrq").toString();
        String fsrq1 = map1.get("fsrq").toString();

        int re = fsrq.compareTo(fsrq1);
        if(re<0){
            return -1;
        }else if(re == 0){
            // A map without sortid counts as 0, so when fsrq is equal, a map lacking sortid sorts
            // before one with sortid 3.
            int sortid =0;
            int sortid1 = 0;

            if(map.containsKey("sortid")){
                sortid = Integer.parseInt(map.get("sortid").toString());
            }
            if(map1.containsKey("sortid")){
                sortid1 = Integer.parseInt(map1.get("sortid").toString());
            }
            if(sortid >  sortid1){
                return 1;
            }else if(sortid == sortid1){
                return 0;
            }else{
                return -1;
            }
        }else{
            return 1;
        }
    }
}
