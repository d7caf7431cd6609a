/*
 * Shows a header with a text message on a ListView while the data count is zero, and removes it
 * once data arrives. init must run before show. The header view is inflated once and reused, and
 * existEmptyView keeps it from being added twice.
 */
package yx.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import yx.x6manage.R;

/**
 * ListView 空视图处理，显示空空如也的图片提示
 * 使用：
 * 1、 emptyUtil = new ListViewEmptyUtil();
 * 2、emptyUtil.init(listView, "暂无报工信息");
 * 3、emptyUtil.show(流数量);
 */
public class ListViewEmptyUtil {
    private boolean existEmptyView = false;
    private View emptyView;
    private String emptyInfor = "空空如也";
    private ListView listView;

    public void init(ListView listView, String emptyInfor) {
        this.listView = listView;
        this.emptyInfor = emptyInfor;
    }

    public void show(int size) {
        if (size == 0) {
            if (!existEmptyView) {
                if (emptyView == null) {
                    emptyView = LayoutInflater.from(listView.getContext()).inflate(R.layout.list_empty_header, null);
                }
                TextView textView = (TextView) emptyView.findViewById(R.id.empty_infor);
                textView.setText(emptyInfor);
                listView.addHeaderView(emptyView);
                listView.setHeaderDividersEnabled(false);
            }
            listView.setHeaderDividersEnabled(false);
            existEmptyView = true;
        } else {
            if (existEmptyView) {
                // The header is removed only when existEmptyView shows it was added.
                listView.removeHeaderView(emptyView);
                listView.setHeaderDividersEnabled(false);
            }
            existEmptyView = false;
        }
    }
}
