/*
 * Lists records sorted descending by "djh" and lets the user pass each one from its row. Each row
 * shows the record's fields plus a difference computed as "lsxj" minus "dj". The pass button posts
 * the row's id, djh and txlx "LSYC" to the txpass action through MyHttp, with a progress dialog
 * shown meanwhile. On a JSON reply without an error flag it calls the ICallback supplied by the
 * caller, and whatever refresh follows is left to that callback. Error replies, bodies that are
 * not JSON and HTTP failures show a message for 2000 ms instead.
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
import yx.x6manage.R;

public class ReportLsycListAdapter  extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
    /**
     * Called only after a pass request succeeds without an error flag. It is used there without a
     * null check, so the caller must supply one whenever rows can be passed.
     */
    private ICallback callback = null;

	public ReportLsycListAdapter(Context context,
			List<Map<String, Object>> listData,ICallback callback) {
		mInflater = LayoutInflater.from(context);
		this.listData = listData;		
		this.callback = callback;

		// Sorts the caller's list in place, descending by djh, so positions here match the
		// caller's list.
		Collections.sort(this.listData,new StringMapComparator("djh", "desc"));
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
		return false;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		if (view == null) {
			// A recycled view is reused as is; every text below is set again on each call.
			view = mInflater.inflate(R.layout.report_lsyc_list_item, null);
		}

		// 单据号
		TextView djh = ViewHolder.get(view, R.id.djh);
		djh.setText(listData.get(i).get("djh").toString());
		
		// 发生日期
		TextView fsrq = ViewHolder.get(view, R.id.fsrq);
		fsrq.setText(listData.get(i).get("fsrq").toString());
		
		// 所属公司名称
		TextView ssgsname = ViewHolder.get(view, R.id.ssgsname);
		ssgsname.setText(listData.get(i).get("ssgsname").toString());
		
		// 业务员
		TextView ywymc = ViewHolder.get(view, R.id.ywymc);
		ywymc.setText(listData.get(i).get("ywymc").toString());
		
		TextView ch = ViewHolder.get(view, R.id.ch);
		ch.setText(listData.get(i).get("ch").toString());

		// 商品名称
		TextView qspmc = ViewHolder.get(view, R.id.qspmc);
		qspmc.setText(listData.get(i).get("qspmc").toString());
		
		
		// 单价
		TextView dj = ViewHolder.get(view, R.id.dj);
		dj.setText(GlobFunction.getMoneyFomat(listData.get(i).get("dj")));
		
		// 零售价
		TextView lsxj = ViewHolder.get(view, R.id.lsxj);
		lsxj.setText(GlobFunction.getMoneyFomat(listData.get(i).get("lsxj")));
		
		// 差价 = 零售价 - 单价
		TextView cj = ViewHolder.get(view, R.id.cj);
		// Both values are parsed from their string form, and a string that is not numeric throws
		// NumberFormatException here. BigDecimal keeps exact decimals: lsxj 12.50 minus dj 10.00
		// gives 2.50 before formatting.
		BigDecimal dj_data = new BigDecimal(listData.get(i).get("dj").toString());
		BigDecimal lsxj_data = new BigDecimal(listData.get(i).get("lsxj").toString());		
		BigDecimal cj_data = lsxj_data.subtract(dj_data);		
		cj.setText(GlobFunction.getMoneyFomat(cj_data));


		// Captured as finals so the listener posts the identifiers of the row bound at this call,
		// not of whatever row the recycled view shows later.
		final String id = listData.get(i).get("id").toString();
		final String djh_data = listData.get(i).get("djh").toString();

		Button pass = ViewHolder.get(view, R.id.pass);
		pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// A fresh callback object per click keeps the start, success and failure handlers
				// of separate requests apart.
				MyHttpCallBack callBack = new MyHttpCallBack();

				RequestParams params = new RequestParams();
				params.addBodyParameter("djid", id);
				params.addBodyParameter("djh", djh_data);
				params.addBodyParameter("txlx","LSYC");
				callBack.onStartFunction = new IonStart() {
					@Override
					public void onStart() {
						// Uses the clicked button's context, so the dialog appears over the screen
						// that hosts the list.
						GlobFunction.pgShow(view.getContext(), "请稍候，系统处理中");
					}
				};

				callBack.onSuccessFunction = new IonSuccess() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Hidden before parsing so the dialog closes on every reply, whether or
						// not the body parses.
						GlobFunction.pgHide();
						try {
							JSONObject jsonData = new JSONObject(responseInfo.result.toString());
							if (JsonUtil.isError(jsonData)) {
								GlobFunction.autoShow(view.getContext(),JsonUtil.getMessage(jsonData), 2000L);
							} else {
								// The adapter neither removes nor changes the row itself; any
								// update of the list depends on what this callback does.
								callback.callback();
							}
						} catch (JSONException e) {
							// A body that is not JSON is logged and shown; the progress dialog is
							// already hidden.
							Log.i("0", "转化为json出错!");
							GlobFunction.autoShow(view.getContext(), "转化为json出错!", 2000L);
						}
					}
				};

				callBack.onFailureFunction = new IonFailure() {
					@Override
					public void onFailure(HttpException error, String msg) {
						GlobFunction.pgHide();
						// msg is the failure text passed in by the HTTP layer, shown unchanged.
						GlobFunction.autoShow(view.getContext(), msg, 2000L);
					}
				};
				// Posts the three body parameters to this path; the handlers set above are
				// attached through callBack.
				MyHttp.post("/report/reportXttxAction_txpass.action", params, callBack);
			}
		});
		
		// Striping is set on every call because a recycled view keeps its old background.
		if (i % 2 == 0) {
			view.setBackgroundResource(R.color.white); // 偶数行背景色
		} else {
			view.setBackgroundResource(R.color.rowcolor); // 奇数行背景色
		}

		return view;
	}
}
