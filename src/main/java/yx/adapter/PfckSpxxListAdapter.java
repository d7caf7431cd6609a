/*
 * Shows one row per map in the given list, filling five text fields from the keys "qspmc", "sl",
 * "dj", "zkdj" and "je". Tapping any of three row sections puts that row's map into the app-wide
 * share under "rowdata" and opens a PfckInputPriceItemDialog. When the dialog calls the adapter's
 * own callback, that call is passed on to the caller's ICallback if one was given.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import yx.control.ICallback;
import yx.util.GlobFunction;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;
import yx.yw.PfckInputPriceItemDialog;

/**  
 *  批发出库商品明细数据
 **/
public class PfckSpxxListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	private ICallback changePrice;
	/**
	 * listData is kept as given, not copied, so getView reads the caller's current maps. The
	 * callback may be null; the forwarding callback below checks for that.
	 */
	public PfckSpxxListAdapter(Context context, List<Map<String, Object>> listData, ICallback callback) {
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.changePrice = callback;
		
	}

	/**
	 * 获取数据项数量
	 */
	public int getCount() {
		return listData.size();
	}

	public Object getItem(int i) {
		return listData.get(i);
	}

	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows are not selectable as list items; taps reach only the listeners set on row1, row2
		// and row3.
		return false;
	}

	/**
	 * 
	 * 获取数据显示项
	 */
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// A recycled view is reused as it is, so every text, listener and background below is set
		// again to clear what the previous row left.
		if (view == null) {
			view = mInflater.inflate(R.layout.pfck_spxx_list_item,null);
		}
		TextView qspmc = (TextView) ViewHolder.get(view, R.id.qspmc);
		qspmc.setText(listData.get(i).get("qspmc").toString());
		
		TextView sl = (TextView) ViewHolder.get(view, R.id.sl);
		sl.setText(GlobFunction.formatSl(listData.get(i).get("sl"))+YxGlobal.slFlag);
		
		TextView dj = (TextView) ViewHolder.get(view, R.id.dj);
		dj.setText(GlobFunction.getMoneyFomat(listData.get(i).get("dj")));
		
		TextView zkdj = (TextView) ViewHolder.get(view, R.id.zkdj);
		zkdj.setText(GlobFunction.getMoneyFomat(listData.get(i).get("zkdj")));
		
		TextView je = (TextView) ViewHolder.get(view, R.id.je);
		je.setText(GlobFunction.getMoneyFomat(listData.get(i).get("je")));
		
		LinearLayout row1 = (LinearLayout) ViewHolder.get(view, R.id.row1);
		LinearLayout row2 = (LinearLayout) ViewHolder.get(view, R.id.row2);
		LinearLayout row3 = (LinearLayout) ViewHolder.get(view, R.id.row3);
		
		// Each listener captures this binding's position i, so after recycling it opens the dialog
		// for the row now shown.
		row1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OpenDialog(view,listData.get(i));
				
			}
		});
		
		row2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OpenDialog(view,listData.get(i));
				
			}
		});
		
		row3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OpenDialog(view,listData.get(i));
				
			}
		});
		
		
		if (i % 2 == 0) {
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.rowcolor);
		}

		return view;
	}
	
	private void OpenDialog(View view,Map<String, Object> map) {
		//选中的行数据
		YxGlobal.thisApp.addShare("rowdata", map);
		PfckInputPriceItemDialog dialog = new PfckInputPriceItemDialog(view.getContext(),callback);
		dialog.show();
	}
	
	
	//回调接口
	private ICallback callback = new ICallback() {
		
		@Override
		public void callback() {
		  // Because of this null check the adapter can be built without a listener; the dialog's
		  // result is then simply not passed on.
		  if(changePrice!=null){
			  changePrice.callback();
		  }
		}
	};
	
	
	
}
