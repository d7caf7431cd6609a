/*
 * Shows the sales-type rows fetched for one expanded summary row, each with quantity, amount,
 * profit and the average profit per unit of quantity. The given list is sorted in place by lr when
 * the adapter is built, and the average is worked out anew on each getView from the row's sl and
 * lr values.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import yx.comparator.BigDecimalMapComparator;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;

/**
 * 我的销售：显示数据内容
 * 销售类型  数量 金额  利润 平均利润
 *
 */
public class ReportMysellDetailListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	private boolean cbjm = false;

	public ReportMysellDetailListAdapter(Context context,
			List<Map<String, Object>> listData,boolean cbjm) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.cbjm = cbjm;

		JsonUtil.addProperty(this.listData,"isopen",false);
		// Orders the rows by lr in the comparator's desc order, in place, so the caller's list is
		// reordered as well.
		Collections.sort(this.listData, new BigDecimalMapComparator("lr","desc"));
	}

	@Override
	public int getCount() {

		return listData.size();
	}

	@Override
	public Object getItem(int position) {

		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		//不能被选中，包括子项
		return false;
	}

	@Override
	public View getView(final int i, View view, final ViewGroup viewGroup) {
		if (view == null) {
			view = this.mInflater.inflate(R.layout.report_my_sell_detail_list_item,
					null);
		}

		TextView splxname = ViewHolder.get(view, R.id.splxname);
		splxname.setText(this.listData.get(i).get("splxname").toString());

		TextView sl = ViewHolder.get(view, R.id.sl);
		sl.setText(GlobFunction.formatSl(this.listData.get(i).get("sl")));

		TextView je = ViewHolder.get(view, R.id.je);
		je.setText(GlobFunction.getMoneyFomat(this.listData.get(i).get("je")));

		TextView lr = ViewHolder.get(view, R.id.lr);
		lr.setText(GlobFunction.getMoneyFomat(this.listData.get(i).get("lr")));

		TextView jm = ViewHolder.get(view, R.id.jm);
		// sl and lr are parsed from their string form, so each must be a decimal that BigDecimal
		// accepts, or getView throws NumberFormatException. compareTo ignores scale, so 0.00 and 0
		// both count as zero and take the else branch, which avoids dividing by zero.
		BigDecimal xssl = new BigDecimal(this.listData.get(i).get("sl").toString());
		if(xssl.compareTo(new BigDecimal(0)) != 0) {
			BigDecimal xslr = new BigDecimal(this.listData.get(i).get("lr").toString());
			// Rounds half up to YxGlobal.formatje decimal places; with a scale of 2, lr 100 and sl
			// 3 give 33.33, and lr 10 and sl 4 give 2.50.
			BigDecimal pjlr = xslr.divide(xssl, YxGlobal.formatje, BigDecimal.ROUND_HALF_UP);
			jm.setText(GlobFunction.getMoneyFomat(pjlr));
		} else {
			jm.setText(GlobFunction.getMoneyFomat("0.00"));
		}

		// lr and its per-item average jm are both masked when cbjm is set.
		if (cbjm == true) {
			lr.setText("***");
			jm.setText("***");
		}

		return view;
	}

}
