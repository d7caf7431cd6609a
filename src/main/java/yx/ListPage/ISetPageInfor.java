/*
 * Receives a fetched page: its number, the total page count and its rows.
 */
package yx.ListPage;

import java.util.List;
import java.util.Map;

public interface ISetPageInfor {
    void setPageInfor(int dataPageNo,int totalPage,List<Map<String, Object>> AppendData);
}
