/*
 * Orders maps by the text of column colName; sortType "asc" gives ascending order and any other
 * value gives descending order.
 */
package yx.comparator;

import java.util.Comparator;
import java.util.Map;

public class StringMapComparator implements Comparator<Map<String, Object>> {
    private String colName = "";
    private String sortType = "asc";
    public StringMapComparator(String colName,String sortType){
        this.colName = colName;
        this.sortType = sortType;
    }
    @Override
    public int compare(Map<String, Object> map, Map<String, Object> map1) {
        String val1 = map.get(this.colName).toString();
        String val2 = map1.get(this.colName).toString();

	    // The comparison goes character by character, so in ascending order "10" sorts before "9".
	    if(this.sortType.equals("asc")){
	        return val1.compareTo(val2);
        }else{
		    return val1.compareTo(val2) * -1;
        }
    }
}
