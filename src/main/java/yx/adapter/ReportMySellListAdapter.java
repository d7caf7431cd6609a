/*
 * Lists one summary row per ssgs entry, showing quantity, amount and profit ordered by the lr key,
 * and lets each row expand into a nested list of sales types. Tapping a row's header or footer
 * calls getDetailData, which posts that row's code and the fsrqq/fsrqz range to the report action
 * and builds a ReportMysellDetailListAdapter from the reply. Each row's map also holds its view
 * state: isopen records the toggle and detail keeps the nested adapter, so getView can restore
 * both when row views are recycled. The cbjm flag masks profit here and is passed on to each
 * nested adapter.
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
 * 客户端:营销报表=》汇总=》按分公司分组聚合数据=》按销售类型分开聚合查看
 * 动作类:/report/reportMySell_JrxsDetail.action
 *
 */
public class ReportMySellListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list, changed in place: it is sorted, each map gains isopen, and after a
	 * successful fetch each map also gains detail.
	 */
	private List<Map<String, Object>> listData;

	/**
	 * When true, profit shows as *** in this list and in each nested detail list that
	 * getDetailData builds.
	 */
	private boolean cbjm = false;

	/**
	 * Date range bounds, sent unchanged as fsrqq and fsrqz with every detail request.
	 */
	private String fsrqq =  "";
	private String fsrqz =  "";

	public ReportMySellListAdapter(Context context,
			List<Map<String, Object>> listData,boolean cbjm,String fsrqq,String fsrqz) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.cbjm = cbjm;

		this.fsrqq = fsrqq;
		this.fsrqz = fsrqz;

		// getView casts isopen to Boolean and unboxes it, so each map needs a value there before
		// the first getView; this call seeds it as false.
		JsonUtil.addProperty(this.listData,"isopen",false);
		// Sorting in place means positions, and the i captured by the click listeners, refer to
		// this sorted order rather than the order the caller passed in.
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

	/**
	 * Turns off ListView's own item clicks; a row opens and closes only through the header and
	 * footer listeners set in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		//不能被选中，包括子项
		return false;
	}

	@Override
	public View getView(final int i, View view, final ViewGroup viewGroup) {
		// A recycled row view is reused when one is given, so every text, listener and visibility
		// below must be set again on each call.
		if (view == null) {
			view = this.mInflater.inflate(R.layout.report_my_sell_list_item,
					null);
		}

		TextView ssgsname = ViewHolder.get(view, R.id.ssgsname);
		ssgsname.setText(this.listData.get(i).get("ssgsname").toString());

		TextView sl = ViewHolder.get(view, R.id.sl);
		sl.setText(GlobFunction.formatSl(this.listData.get(i).get("sl")));

		TextView je = ViewHolder.get(view, R.id.je);
		je.setText(GlobFunction.getMoneyFomat(this.listData.get(i).get("je")));

		TextView lr = ViewHolder.get(view, R.id.lr);
		lr.setText(GlobFunction.getMoneyFomat(this.listData.get(i).get("lr")));
		// Overwrites the formatted profit that was just set, so the real figure is not left on
		// screen when cbjm is true.
		if (cbjm == true) {
			lr.setText("***");
		}

		LinearLayout Header = ViewHolder.get(view, R.id.header);
		LinearLayout Footer = ViewHolder.get(view, R.id.footer);

		final ListView detail_list = ViewHolder.get(view, R.id.detail_list);

		final ImageView allowImage = ViewHolder.get(view, R.id.allowImage);

		// The row's code, sent as the ssgs parameter of the detail request.
		final String ssgs = this.listData.get(i).get("ssgs").toString();

		/**
		 * 头点击展开和收起数据明细
		 */
		Header.setOnClickListener(new View.OnClickListener(){
			// Toggles on the nested list's current visibility. Closing hides it at once, records
			// isopen false and turns the arrow by 270. Opening records isopen true and turns the
			// arrow by -270, but leaves the list hidden until getDetailData's reply makes it
			// visible.
			@Override
			public void onClick(View v) {
				if(detail_list.getVisibility() == View.VISIBLE) {
					detail_list.setVisibility(View.GONE);
					listData.get(i).put("isopen", false);
					MyAnimationUtil.rotate(v.getContext(), allowImage, 270);
					allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
				} else {
					listData.get(i).put("isopen", true);
					MyAnimationUtil.rotate(v.getContext(), allowImage, -270);
					allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);

					getDetailData(v,ssgs,detail_list,listData.get(i));
				}
			}
		});

		// Same toggle as the header, so a tap at either end of the row opens or closes it.
		Footer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(detail_list.getVisibility() == View.VISIBLE) {
					detail_list.setVisibility(View.GONE);
					listData.get(i).put("isopen", false);
					MyAnimationUtil.rotate(v.getContext(), allowImage, 270);
					allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
				} else {
					listData.get(i).put("isopen", true);
					MyAnimationUtil.rotate(v.getContext(), allowImage, -270);
					allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);

					getDetailData(v,ssgs,detail_list,listData.get(i));
				}
			}
		});

		// Applies the stored state without animation and without a request; only a click fetches
		// detail data. A recycled view still holds the nested list of the row it showed before,
		// so this row's own one, kept in its map by getDetailData, is put back; the row shows open
		// only once that reply has come.
		detail_list.setAdapter((ListAdapter) this.listData.get(i).get("detail"));
		GlobFunction.setListViewHeightBasedOnChildren(detail_list);
		// Showing the row open needs both isopen true and a stored detail adapter; with either one
		// missing the row is drawn closed.
		boolean isopen = (Boolean) this.listData.get(i).get("isopen");
		if(isopen == true && this.listData.get(i).get("detail") != null) {
			detail_list.setVisibility(View.VISIBLE);
			allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);
		} else {
			detail_list.setVisibility(View.GONE);
			allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
		}

		return view;

	}

	/**
	 * Posts ssgs with the fsrqq/fsrqz range. Every expand sends a new request and replaces the
	 * detail list's adapter, which is also kept in the row's map.
	 */
	public void getDetailData(final View view,final String ssgs,final ListView detail_list,final Map<String, Object> row){
		final MyHttpCallBack callBack = new MyHttpCallBack();
		RequestParams params = new RequestParams();

		// All three values go as POST body fields; an empty fsrqq or fsrqz is sent as it is.
		params.addBodyParameter("ssgs", ssgs);
		params.addBodyParameter("fsrqq",fsrqq);
		params.addBodyParameter("fsrqz",fsrqz);

		callBack.onStartFunction = new IonStart() {
			@Override
			public void onStart() {
				// Shows a progress message; the success and failure handlers each hide it again.
				GlobFunction.pgShow(view.getContext(),"请稍候，系统处理中");
			}
		};

		callBack.onSuccessFunction = new IonSuccess() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				GlobFunction.pgHide();
				try {
					JSONObject data_json = new JSONObject(responseInfo.result.toString());
					// An error reply shows its message for 2000 and leaves the nested list as it
					// was.
					if(JsonUtil.isError(data_json) == true){
						GlobFunction.autoShow(view.getContext(),JsonUtil.getMessage(data_json),2000);
					} else {
						JSONArray list = data_json.getJSONArray("rows");

						List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
						Map<String,Object> map = null;
						// Maps the positional columns col0 to col3 onto splxname, sl, je and lr,
						// the keys the detail adapter reads. A missing rows array or column throws
						// JSONException, which the catch below logs, and nothing is shown.
						for (int i=0;i<list.length();i++){
							map = new HashMap<String,Object>();
							map.put("splxname", ((JSONObject)list.get(i)).get("col0"));
							map.put("sl", ((JSONObject)list.get(i)).get("col1"));
							map.put("je", ((JSONObject)list.get(i)).get("col2"));
							map.put("lr", ((JSONObject)list.get(i)).get("col3"));

							detailList.add(map);
						}
						ReportMysellDetailListAdapter adapter = new ReportMysellDetailListAdapter(view.getContext(),detailList,cbjm);
						detail_list.setAdapter(adapter);
						// Keeping the adapter in the row's map lets getView put this nested list
						// back when the row view is recycled or redrawn.
						row.put("detail", adapter);
						GlobFunction.setListViewHeightBasedOnChildren(detail_list);

						detail_list.setVisibility(View.VISIBLE);
					}
				} catch (JSONException ex) {
					Log.i("0","转化为json出错!");
				}
			}
		};

		// On failure only the progress is hidden. isopen stays true, but the row still draws
		// closed unless an earlier fetch left a detail adapter in its map.
		callBack.onFailureFunction = new IonFailure() {
			@Override
			public void onFailure(HttpException error, String msg) {
				GlobFunction.pgHide();
			}
		};

		MyHttp.post("/report/reportMySell_JrxsDetail.action",params, callBack);

	}

}
