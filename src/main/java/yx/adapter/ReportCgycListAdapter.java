/*
 * Shows one row per map in the caller's list, sorted at construction, with text from seven keys
 * and a percentage computed from "bl". Each row's pass button posts the row's "id" and "djh" with
 * txlx "CGYC" to the txpass action through MyHttp, and a progress dialog covers the request. If
 * the JSON reply is not an error, the ICallback given to the constructor runs so the owner can
 * reload. An error reply shows its message for 2000 ms.
 */
package yx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.comparator.StringMapComparator;
import yx.control.ICallback;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;

/**
 * 采购异常统计数据
 * 
 */
public class ReportCgycListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	private ICallback callback;

	public ReportCgycListAdapter(Context context,
			List<Map<String, Object>> listData, ICallback callback) {
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.callback = callback;
		// 对listview进行排序
		Collections.sort(this.listData, new StringMapComparator("djh", "desc"));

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
		// Rows aren't selectable; only the pass button reacts to taps.
		return false;
	}

	/**
	 * 
	 * 获取数据显示项
	 */
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// Recycled views are refilled in full. This includes the pass listener, which is replaced
		// so that it posts for the row now shown.
		if (view == null) {
			view = mInflater.inflate(R.layout.report_cgyc_list_item, null);
		}

		TextView djh = (TextView) ViewHolder.get(view, R.id.djh);
		djh.setText(listData.get(i).get("djh").toString());

		TextView fsrq = (TextView) ViewHolder.get(view, R.id.fsrq);
		fsrq.setText(listData.get(i).get("fsrq").toString());

		TextView gysmc = (TextView) ViewHolder.get(view, R.id.gysmc);
		gysmc.setText(listData.get(i).get("gysmc").toString());

		TextView qspmc = (TextView) ViewHolder.get(view, R.id.qspmc);
		qspmc.setText(listData.get(i).get("qspmc").toString());

		TextView sl = (TextView) ViewHolder.get(view, R.id.sl);
		sl.setText(GlobFunction.formatSl(listData.get(i).get("sl"))
				+ YxGlobal.slFlag);

		TextView dj = (TextView) ViewHolder.get(view, R.id.dj);
		dj.setText(GlobFunction.formatJe(listData.get(i).get("dj"))
				+ YxGlobal.jeFlag);

		TextView je = (TextView) ViewHolder.get(view, R.id.je);
		je.setText(GlobFunction.formatJe(listData.get(i).get("je"))
				+ YxGlobal.jeFlag);

		TextView jgbl = (TextView) ViewHolder.get(view, R.id.jgbl);
		// bl is parsed from its string form and multiplied by 100 before formatting: "0.125"
		// becomes 12.500, which is passed through formatJe with "%" appended. A value that isn't a
		// decimal string throws NumberFormatException here.
		BigDecimal bl = new BigDecimal(listData.get(i).get("bl").toString());
		jgbl.setText(GlobFunction.formatJe(bl.multiply(new BigDecimal(100)))+"%");
		
		// These values are captured as finals, so the click handler posts the values of the row
		// bound at this time.
		final String id = listData.get(i).get("id").toString();
		final String djh_data = listData.get(i).get("djh").toString();
		Button pass = (Button) ViewHolder.get(view, R.id.pass);

		pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				MyHttpCallBack callBack = new MyHttpCallBack();
				RequestParams params = new RequestParams();
				params.addBodyParameter("djid", id);
				params.addBodyParameter("djh", djh_data);
				params.addBodyParameter("txlx", "CGYC");// 采购异常代码

				callBack.onStartFunction = new IonStart() {
					@Override
					public void onStart() {
						GlobFunction.pgShow(view.getContext(), "请稍候，系统处理中");
					}
				};

				callBack.onSuccessFunction = new IonSuccess() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The progress dialog is hidden first, on success and failure alike,
						// before the reply is examined.
						GlobFunction.pgHide();

						try {
							JSONObject json = new JSONObject(
									responseInfo.result.toString());
							if (JsonUtil.isError(json)) {
								GlobFunction.autoShow(view.getContext(),
										JsonUtil.getMessage(json), 2000L);
							} else {
								// 刷新表单
								callback.callback();
							}

						} catch (JSONException e) {
							// A malformed body is logged and shown; the list is not refreshed.
							Log.i("0", "转化为json出错!");
							GlobFunction.autoShow(view.getContext(), "转化为json出错!", 2000L);
						}
					}
				};

				callBack.onFailureFunction = new IonFailure() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure only closes the progress dialog; no message is shown
						// and the list isn't refreshed.
						GlobFunction.pgHide();
					}
				};

				MyHttp.post(
						"/report/reportXttxAction_txpass.action",
						params, callBack);

			}
		});

		// Even positions are white and odd ones rowcolor. The background is set on each bind
		// because views are reused.
		if (i % 2 == 0) {
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.rowcolor);
		}

		return view;
	}

}
