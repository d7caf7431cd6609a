/*
 * Shows one row per map with a head photo and name from "zdrmc", the document number, date,
 * "ckmc", "ch" and "qspmc", sorted at construction. Tapping the photo opens that user's detail.
 * The pass button posts the row's "id" and "djh" with txlx "CKYC" to the txpass action. If the
 * reply is not an error, the ICallback from the constructor runs so the owner can reload; an error
 * reply shows its message for 2000 ms.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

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
import yx.util.DisplayUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ViewHolder;
import yx.x6manage.R;

/**
 * 库存盈亏明细数据
 * 
 */
public class ReportCkycMxListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	private ICallback callback;
	
	public ReportCkycMxListAdapter(Context context,
			List<Map<String, Object>> listData, ICallback callback) {
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.callback = callback;
		// 对listview进行排序
		Collections
				.sort(this.listData, new StringMapComparator("djh", "desc"));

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
		// Rows aren't selectable; only the photo and the pass button take taps.
		return false;
	}

	/**
	 * 
	 * 获取数据显示项
	 */
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// Reused views get every text and both listeners set again, so a view never acts for the
		// row it showed before.
		if (view == null) {
			view = mInflater.inflate(R.layout.report_ckyc_mx_list_item, null);
		}

		// 头像
		SimpleDraweeView person_photo = (SimpleDraweeView) ViewHolder.get(view,
				R.id.person_photo);
		// Every key read below must be in the map, because toString on a missing one throws
		// NullPointerException.
		String userpic = listData.get(i).get("userpic").toString();
		DisplayUtil.displayHeadPhoto(view.getContext(), person_photo,
				listData.get(i).get("zdrmc").toString(), userpic, "0");
		// 点击头像打开用户详情对话框
		final String userid = listData.get(i).get("zdrdm").toString();
		person_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GlobFunction.openUserDetail(view.getContext(), userid, "0");
			}
		});

		// 用户名称
		TextView zdrmc = (TextView) ViewHolder.get(view, R.id.zdrmc);
		zdrmc.setText(listData.get(i).get("zdrmc").toString());
		// 单据号
		TextView djh = (TextView) ViewHolder.get(view, R.id.djh);
		djh.setText(listData.get(i).get("djh").toString());
		// 日期
		TextView fsrq = (TextView) ViewHolder.get(view, R.id.fsrq);
		fsrq.setText(listData.get(i).get("fsrq").toString());
		// 仓库名称
		TextView ckmc = (TextView) ViewHolder.get(view, R.id.ckmc);
		ckmc.setText(listData.get(i).get("ckmc").toString());
		// 次号
		TextView ch = (TextView) ViewHolder.get(view, R.id.ch);
		ch.setText(listData.get(i).get("ch").toString());
		// 名称
		TextView qspmc = (TextView) ViewHolder.get(view, R.id.qspmc);
		qspmc.setText(listData.get(i).get("qspmc").toString());
		
		// These values are captured on each bind, so a press posts the document of the row shown
		// when it was bound.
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
				params.addBodyParameter("txlx", "CKYC");// 库存盈亏代码

				callBack.onStartFunction = new IonStart() {
					@Override
					public void onStart() {
						GlobFunction.pgShow(view.getContext(), "请稍候，系统处理中");
					}
				};

				callBack.onSuccessFunction = new IonSuccess() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is hidden before parsing, so it closes for every reply that
						// reaches this point.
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
							// A malformed body is only logged: nothing is shown and the list isn't
							// refreshed.
							Log.i("0", "转化为json出错!");
						}
					}
				};

				callBack.onFailureFunction = new IonFailure() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On a transport failure nothing else happens, and the row stays in the
						// list.
						GlobFunction.pgHide();
					}
				};

				MyHttp.post(
						"/report/reportXttxAction_txpass.action",
						params, callBack);

			}
		});
		
		// Even positions are white and odd ones rowcolor; for example, the third row (position 2)
		// is white.
		if (i % 2 == 0) {
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.rowcolor);
		}

		return view;
	}

}
