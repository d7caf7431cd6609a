/*
 * Orders contact rows by the "pym" letter, with "*" after all letters, then a group header before
 * the members of its letter, then by "name".
 */
package yx.comparator;

import java.util.Comparator;
import java.util.Map;

/**
 * 按拼音首字母分组排序：字母 A-Z 在前，"*" 在后；同一字母的分组标题行排在成员前，成员按名称排序
 */
public class PersonMapPymComparator implements Comparator<Map<String, Object>> {
    @Override
    public int compare(Map<String, Object> map, Map<String, Object> map1) {
        String pym = map.get("pym").toString();
        String pym1 = map1.get("pym").toString();
        if (!pym.equals(pym1)) {
            // For example, "*" against "B" returns 1, so "*" rows sort last, while "A" against "B"
            // falls through to String.compareTo.
            if (pym.equals("*")) return 1;
            if (pym1.equals("*")) return -1;
            return pym.compareTo(pym1);
        }
        boolean group = Boolean.TRUE.equals(map.get("isgroup"));
        boolean group1 = Boolean.TRUE.equals(map1.get("isgroup"));
        if (group != group1) {
            return group ? -1 : 1;
        }
        return map.get("name").toString().compareTo(map1.get("name").toString());
    }
}
