/*
 * Binds report rows, each a map keyed by strings, to list items after sorting them ascending by
 * "yq" with BigDecimalMapComparator. Each row shows supplier and product names, "sl", the "je"
 * amount, and "kl" and "yq" followed by 天. The detail button opens ReportKlyqDetailActivity with
 * that row's keys as extras. When cbjm is true the amount is shown as "***", and rows alternate
 * white and rowcolor backgrounds.
 */
package yx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import yx.comparator.BigDecimalMapComparator;
import yx.report.ReportKlyqDetailActivity;
import yx.util.GlobFunction;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;

/**
 * 库存逾期列表界面
 */
public class ReportKcyqListAdapter  extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> listData;
    private boolean cbjm = false;

	public ReportKcyqListAdapter(Context context,
                                     List<Map<String, Object>> listData,boolean cbjm) {
		mInflater = LayoutInflater.from(context);
		this.listData = listData;		
		this.cbjm = cbjm;		
		// Sorts the caller's list in place, so index i here and in the caller's list refer to the
		// same row.
		Collections.sort(this.listData,new BigDecimalMapComparator("yq", "asc"));
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int i) {
		return listData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every position reports disabled, so the list delivers no item clicks; only the detail
		// button inside a row responds.
		return false;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		if (view == null) {
			// A recycled view is reused as is; every field below is set again on each call, so no
			// text from an earlier row is left behind.
			view = mInflater.inflate(R.layout.report_klyq_list_item, null);
		}

		// 供应商名称
		TextView gysmc = ViewHolder.get(view, R.id.gysmc);
		gysmc.setText(listData.get(i).get("gysmc").toString());
		
		// 商品名称
		TextView qspmc = ViewHolder.get(view, R.id.qspmc);
		qspmc.setText(listData.get(i).get("qspmc").toString());
		
		// 商品件数
		TextView sl = ViewHolder.get(view, R.id.sl);
		sl.setText(GlobFunction.formatSl(listData.get(i).get("sl")) +YxGlobal.slFlag);
		
		// 商品金额
		TextView je = ViewHolder.get(view, R.id.je);
		je.setText(GlobFunction.getMoneyFomat(listData.get(i).get("je")));
		
		// 商品库龄
		TextView kl = ViewHolder.get(view, R.id.kl);
		kl.setText(GlobFunction.formatJe(listData.get(i).get("kl"))+ "天");
		
		// 商品逾期
		TextView yq = ViewHolder.get(view, R.id.yq);
		yq.setText(GlobFunction.formatJe(listData.get(i).get("yq"))+ "天");

		// Runs after the amount was formatted and overwrites it; the other columns keep their
		// values.
		if (cbjm) {
			je.setText("***");
		}
		
		
		// Copied into final locals now, so the listener sends the keys of the row bound at this
		// call, not of a row the recycled view shows later.
		final String qspmc_data = listData.get(i).get("qspmc").toString();
		final String spdm = listData.get(i).get("spdm").toString();		
		final String gysdm = listData.get(i).get("gysdm").toString();
		final String gysmc_data = listData.get(i).get("gysmc").toString();
		final String kl_data = listData.get(i).get("kl").toString();
		Button detailBtn = ViewHolder.get(view, R.id.detailBtn);
		
		// Each bind installs a new listener in place of the old one, which keeps a recycled button
		// tied to its current row.
		detailBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(v.getContext(),
					ReportKlyqDetailActivity.class);

					intent.putExtra("spdm", spdm);
					intent.putExtra("gysdm", gysdm);
					intent.putExtra("kl",kl_data);
					intent.putExtra("gysmc", gysmc_data);
					intent.putExtra("qspmc", qspmc_data);

				v.getContext().startActivity(intent);
			}
		});
		

		// Striping is by position: index 0 white, 1 rowcolor, 2 white. It is set on every call
		// because a recycled view keeps its old background.
		if (i % 2 == 0) {
			view.setBackgroundResource(R.color.white); // 偶数行背景色
		} else {
			view.setBackgroundResource(R.color.rowcolor); // 奇数行背景色
		}

		return view;
	}
}
