/*
 * Shows one row per shop with its count, and each row holds a collapsible nested ListView of
 * per-person details. Opening a row's header posts the shop code, with the adapter's year and
 * month, to the lsckycDetail action. The reply's rows become a ReportCkycDetailListAdapter, which
 * is put on the nested list and stored in the row map under "detail". Each row map also carries
 * "isopen", so a recycled view can be drawn open or closed correctly when it is bound again. The
 * caller's list is sorted in place at construction.
 */
package yx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.Myhttp.IonFailure;
import yx.Myhttp.IonStart;
import yx.Myhttp.IonSuccess;
import yx.Myhttp.MyHttp;
import yx.Myhttp.MyHttpCallBack;
import yx.comparator.BigDecimalMapComparator;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.MyAnimationUtil;
import yx.util.ViewHolder;
import yx.x6manage.R;

/**
 * 库存盈亏统计
 * 
 */
public class ReportCkycListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;

	private int mYear;
	private int mMonth;

	public ReportCkycListAdapter(Context context,
			List<Map<String, Object>> listData, int year, int month) {
		mInflater = LayoutInflater.from(context);

		this.listData = listData;
		this.mYear = year;
		this.mMonth = month;
		// 新增属性 是否打开子明细
		JsonUtil.addProperty(this.listData, "isopen", false);
		// 对listview进行排序
		Collections
				.sort(this.listData, new BigDecimalMapComparator("cs", "desc"));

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
		// Rows aren't selectable; the header is the only tap target.
		return false;
	}

	/**
	 * 
	 * 获取数据显示项
	 */
	public View getView(final int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = mInflater.inflate(R.layout.report_ckyc_list_item, null);
		}

		// 店铺
		TextView ssgsname = (TextView) ViewHolder
				.get(view, R.id.ssgsname);
		ssgsname.setText(listData.get(i).get("ssgsname").toString());
		
		// 次数
		TextView cs = (TextView) ViewHolder.get(view, R.id.cs);
		cs.setText(GlobFunction.formatSl(listData.get(i).get("cs")) + "次");

		// 明细展开控件
		final LinearLayout Header = (LinearLayout) ViewHolder.get(view,
				R.id.header);
		final ListView detail_list = (ListView) ViewHolder.get(view,
				R.id.detail_list);
		final ImageView allowImage = (ImageView) ViewHolder.get(view,
				R.id.allowImage);

		final String ssgs = listData.get(i).get("ssgs").toString();
		final String ssgsmc = listData.get(i).get("ssgsname").toString();

		Header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The nested list's visibility is the toggle state, and "isopen" in the map
				// mirrors it for later binds. The arrow turns by 270 degrees when closing and by
				// -270 when opening.
				if (detail_list.getVisibility() == View.VISIBLE) {
					detail_list.setVisibility(View.GONE);
					// 打开标记置关闭
					listData.get(i).put("isopen", false);
					MyAnimationUtil.rotate(view.getContext(), allowImage, 270);
					allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
				} else {
					detail_list.setVisibility(View.VISIBLE);
					// 打开标记置打开
					listData.get(i).put("isopen", true);
					MyAnimationUtil.rotate(view.getContext(), allowImage, -270);
					allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);
					// Every opening makes a new request; only its last reply is kept, for rebinding.
					getDetailData(view, ssgs, ssgsmc, detail_list, listData.get(i));// 异步获取明细
				}
			}

		});

		// A recycled view still holds the detail list of the row it showed before, so this row's
		// own list, kept in its map by getDetailData, is put back. Until that reply has come the
		// row shows closed.
		detail_list.setAdapter((ListAdapter) listData.get(i).get("detail"));
		// The nested list is measured again after each adapter change, because its height depends
		// on the rows it holds.
		GlobFunction.setListViewHeightBasedOnChildren(detail_list);
		// 如果明细已打开
		if ((boolean) listData.get(i).get("isopen") && listData.get(i).get("detail") != null) {
			detail_list.setVisibility(View.VISIBLE);
			allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);
		} else {
			detail_list.setVisibility(View.GONE);
			allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
		}

		return view;
	}

	//获取明细数据
	@SuppressWarnings("unchecked")
	public void getDetailData(final View view, final String ssgs,
			final String ssgsname, final ListView detail_list, final Map<String, Object> row) {
		MyHttpCallBack callBack = new MyHttpCallBack();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ssgs", ssgs);
		// Year and month are sent as decimal strings; for example, month 7 is sent as "7", with no
		// leading zero.
		params.addBodyParameter("uyear", mYear + "");
		params.addBodyParameter("accper", mMonth + "");

		callBack.onStartFunction = new IonStart() {
			@Override
			public void onStart() {
				GlobFunction.pgShow(view.getContext(), "请稍候，系统处理中");
			}
		};

		callBack.onSuccessFunction = new IonSuccess() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The progress dialog closes before parsing, so it is gone whatever the reply
				// holds.
				GlobFunction.pgHide();

				try {
					JSONObject json = new JSONObject(responseInfo.result
							.toString());
					if (JsonUtil.isError(json)) {
						GlobFunction.autoShow(view.getContext(),
								JsonUtil.getMessage(json), 2000L);
					} else {

						// Each element of "rows" is mapped by position: col0 to ywyname, col1 to
						// userpic, col2 to cs and col3 to zdrdm, which are the keys
						// ReportCkycDetailListAdapter reads. An empty array gives an empty detail
						// list.
						JSONArray jsonList = json.getJSONArray("rows");
						List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonList.length(); i++) {
							Map<String, Object> obj = new HashMap<String, Object>();
							obj.put("ywyname", ((JSONObject) jsonList.get(i))
									.get("col0"));
							obj.put("userpic", ((JSONObject) jsonList.get(i))
									.get("col1"));
							obj.put("cs", ((JSONObject) jsonList.get(i))
									.get("col2"));
							obj.put("zdrdm", ((JSONObject) jsonList.get(i))
									.get("col3"));
							detailList.add(obj);
						}
						
						// A new detail adapter is made for every reply, and it receives the same
						// year, month and shop as the request.
						ReportCkycDetailListAdapter adapter = new ReportCkycDetailListAdapter(
								view.getContext(), detailList, mYear, mMonth,
								ssgs, ssgsname);
						detail_list.setAdapter(adapter);
						// Storing the adapter in the row lets getView put it back on whichever
						// view shows this row later.
						row.put("detail", adapter);
						GlobFunction.setListViewHeightBasedOnChildren(detail_list);
					}
				} catch (JSONException e) {
					// A malformed reply is only logged: the header stays open and no new detail is
					// shown.
					Log.i("0", "转化为json出错!");
				}
			}
		};

		callBack.onFailureFunction = new IonFailure() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure just closes the progress dialog; the row stays marked open.
				GlobFunction.pgHide();
			}
		};

		MyHttp.post(
				"/report/reportXttxAction_lsckycDetail.action",
				params, callBack);

	}

}
