/*
 * Factory callback that builds the adapter shown over the list's rows.
 */
package yx.ListPage;

import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public interface ICreateAdapter
{
	public BaseAdapter Create(List<Map<String, Object>> dataSource);
}
