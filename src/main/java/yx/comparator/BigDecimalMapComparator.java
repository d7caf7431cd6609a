/*
 * Orders maps by the numeric value of column colName; sortType "asc" gives ascending order and any
 * other value gives descending order.
 */
package yx.comparator;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Map;

public class BigDecimalMapComparator implements Comparator<Map<String, Object>> {
    private String colName = "";
    private String sortType = "asc";
    public BigDecimalMapComparator(String colName,String sortType){
        this.colName = colName;
        this.sortType = sortType;
    }
    @Override
    public int compare(Map<String, Object> map, Map<String, Object> map1) {

        // Values compare as numbers, so "10" follows "9" and "1.0" equals "1.00"; a missing key or
        // non-numeric text throws.
        BigDecimal val1 = new BigDecimal (map.get(this.colName).toString());
        BigDecimal val2 = new BigDecimal (map1.get(this.colName).toString());

	    if(this.sortType.equals("asc")){
	        return val1.compareTo(val2);
        }else{
		    return val1.compareTo(val2) * -1;
        }
    }
}
