/*
 * Shows stock rows sorted ascending by "qspmc", each with quantity, amount and an average price
 * computed as "je" divided by "sl". Tapping a row's header expands a detail section and fetches
 * the highest and lowest price, quantity and amount for that "spdm" through MyHttp. Tapping the
 * header again, or the detail itself, collapses it. A row's open state is kept in its own map
 * under "isopen", so getView can restore it on a recycled view and reload the figures. When cbjm
 * is true, price and amount texts show "***" while quantities stay visible.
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
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.MyAnimationUtil;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;

/**
 *  库存汇总列表界面
 */
public class ReportMyKcListAdapter  extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> listData;
    /**
     * When true, both getView and getDetailData overwrite price and amount texts with "***"; the
     * quantities are never masked.
     */
    private boolean cbjm = false;

	public ReportMyKcListAdapter(Context context,
			List<Map<String, Object>> listData,boolean cbjm) {
		mInflater = LayoutInflater.from(context);
		this.listData = listData;		
		this.cbjm = cbjm;
		// getView casts the isopen value to boolean, so every row needs that key before it is
		// shown; this call supplies it as false before the rows are sorted.
		JsonUtil.addProperty(this.listData, "isopen", false); 

		// 排序
		Collections.sort(this.listData,new StringMapComparator("qspmc", "asc"));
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
	public View getView(final int i, View view, ViewGroup viewGroup) {

		if (view == null) {
			// A recycled view is reused as is, so each text and the open state below are set again
			// on every call.
			view = mInflater.inflate(R.layout.report_kc_list_item, null);
		}

		// 商品名称
		TextView qspmc = ViewHolder.get(view, R.id.qspmc);
		qspmc.setText(listData.get(i).get("qspmc").toString());
		
		// 商品件数
		TextView sl = ViewHolder.get(view, R.id.sl);
		sl.setText(GlobFunction.formatSl(listData.get(i).get("sl")) +YxGlobal.slFlag);
		
		// 商品库存金额
		TextView kcje = ViewHolder.get(view, R.id.kcje);
		kcje.setText(GlobFunction.getMoneyFomat(listData.get(i).get("je")));

		// 库存均价
		TextView kcjj = ViewHolder.get(view, R.id.kcjj);		
		BigDecimal kcsl = new BigDecimal(listData.get(i).get("sl").toString());
		// compareTo treats 0 and 0.00 as equal, so any zero quantity takes the else branch instead
		// of reaching divide, which would throw ArithmeticException on a zero divisor.
		if (kcsl.compareTo(new BigDecimal(0)) != 0) {
			BigDecimal je = new BigDecimal(listData.get(i).get("je").toString());
			// Rounds half up at YxGlobal.formatje decimals. For example, je 100 and sl
			// 3 at two decimals give 33.33.
			kcjj.setText(GlobFunction.getMoneyFomat(je
					.divide(kcsl, YxGlobal.formatje, BigDecimal.ROUND_HALF_UP)));
		} else {
			kcjj.setText(GlobFunction.getMoneyFomat("0.00"));
		}

		LinearLayout row2 = ViewHolder.get(view, R.id.row2);
		LinearLayout row3 = ViewHolder.get(view, R.id.row3);
		
		// 商品最高进价
		TextView zgjj = ViewHolder.get(view, R.id.zgjj);
		
		// 商品最高库存数量
		TextView zgsl = ViewHolder.get(view, R.id.zgsl);
		
		// 商品最高库存金额
		TextView zgje = ViewHolder.get(view, R.id.zgje);

		// 商品最低进价
		TextView zdjj = ViewHolder.get(view, R.id.zdjj);
		
		// 商品最低库存数量
		TextView zdsl = ViewHolder.get(view, R.id.zdsl);
		
		// 商品最低库存金额
		TextView zdje = ViewHolder.get(view, R.id.zdje);
		
		// Captured as a final local so the listeners request the detail of the row bound at this
		// call.
		final String spdm = listData.get(i).get("spdm").toString();
		
		final LinearLayout Header = ViewHolder.get(view, R.id.header);
		
		final ImageView allowImage = ViewHolder.get(view, R.id.allowImage);
		
		
		final LinearLayout detail = ViewHolder.get(view, R.id.detail);
		
		// Acts as a toggle. A visible detail collapses and stores false. A hidden one expands,
		// stores true and requests the figures, so they are fetched again on every expansion.
		Header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 首先判断是否是隐藏的，如果是则查询一下单据
				if (detail.getVisibility()==View.VISIBLE){
					detail.setVisibility(View.GONE);
					listData.get(i).put("isopen", false);
					// The arrow turns 270 degrees on collapse and -270 on expand, and its image is
					// swapped to match the new state.
					MyAnimationUtil.rotate(v.getContext(),allowImage, 270);
					allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
				} else {
					detail.setVisibility(View.VISIBLE);
					listData.get(i).put("isopen", true);
					MyAnimationUtil.rotate(v.getContext(),allowImage, -270);
					allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);
					
					// Passes the header view, whose context hosts the progress dialog and the
					// error messages.
					getDetailData(v,spdm,zgjj,zgsl,zgje,zdjj,zdsl,zdje,row2,row3);
				}	
			}
		});
		
		// Collapse only. It repeats the header's collapse steps, so both paths leave isopen, the
		// arrow and the detail in the same state.
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 详细已展开时点击则收起
				if (detail.getVisibility()==View.VISIBLE){
					detail.setVisibility(View.GONE);
					listData.get(i).put("isopen", false);
					MyAnimationUtil.rotate(v.getContext(),allowImage, 270);
					allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
				}
			}
		});

		// 判断详细是否为打开，如果是隐藏，则收起来
		if ((boolean) listData.get(i).get("isopen")){
			// Reapplies the stored state, and reloads the figures, since a recycled view may still
			// show another row's detail.
			detail.setVisibility(View.VISIBLE);
			allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);
			// Runs on every bind of an open row, so scrolling an open row back into view sends
			// another request.
			getDetailData(view,spdm,zgjj,zgsl,zgje,zdjj,zdsl,zdje,row2,row3);
		} else {
			// A closed row is hidden explicitly because the recycled view may have been left open
			// by another row.
			detail.setVisibility(View.GONE);
			allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
		}
		
		// Applied after the other texts are set so the masks stay. getDetailData masks zgjj again
		// after its reply fills it.
		if (cbjm) {
			kcje.setText("***");			
			kcjj.setText("***");	
			zgjj.setText("***");
		}
		return view;
	}
	
	/**
	 *功能描述：  获取商品库存详细信息
	 */
	public void getDetailData(final View view, String spdm, final TextView zgjj,
			final TextView zgsl, final TextView zgje, final TextView zdjj,
			final TextView zdsl, final TextView zdje, final LinearLayout row2, final LinearLayout row3)
	{
		// A new callback per request keeps the handlers of overlapping requests apart; each one
		// writes into the TextViews passed to this call.
		MyHttpCallBack callBack = new MyHttpCallBack();
		
		RequestParams params = new RequestParams();		
		params.addBodyParameter("spdm", spdm);
		
		callBack.onStartFunction = new IonStart() {
			@Override
			public void onStart() {
				GlobFunction.pgShow(view.getContext(), "请稍候，系统处理中");
			}
        };

        callBack.onSuccessFunction = new IonSuccess() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// Hidden before parsing so the dialog closes on every reply, whether or not the
				// body parses.
				GlobFunction.pgHide();
				try {
					JSONObject jsonData = new JSONObject(responseInfo.result.toString());
					if (JsonUtil.isError(jsonData)) {
						GlobFunction.autoShow(view.getContext(),JsonUtil.getMessage(jsonData), 2000L);
					} else {
						// The figures come from the "vo" object. A missing key throws
						// JSONException, which the catch below only logs, leaving earlier texts in
						// place.
						JSONObject vo = jsonData.getJSONObject("vo");						
						zgjj.setText(GlobFunction.getMoneyFomat(vo.get("zgcbdj")));				
						zgsl.setText(GlobFunction.formatSl(vo.get("zgsl")));				
						zgje.setText(GlobFunction.getMoneyFomat(vo.get("zgje")));				
						zdjj.setText(GlobFunction.getMoneyFomat(vo.get("zdcbdj")));		
						zdsl.setText(GlobFunction.formatSl(vo.get("zdsl")));						
						zdje.setText(GlobFunction.getMoneyFomat(vo.get("zdje")));
						
						// The quantities are parsed again as BigDecimal to test them for zero.
						// Only when both are zero are the two rows hidden: zgsl 0 and zdsl 0.0
						// hide them, while zgsl 5 and zdsl 0 show both.
						BigDecimal zgsl_number = new BigDecimal(vo.get("zgsl").toString());
						BigDecimal zdsl_number = new BigDecimal(vo.get("zdsl").toString());
						
						if (zgsl_number.compareTo(new BigDecimal(0))==0 && zdsl_number.compareTo(new BigDecimal(0)) ==0)
						{
							row2.setVisibility(View.GONE);
							row3.setVisibility(View.GONE);
						} else {
							row2.setVisibility(View.VISIBLE);
							row3.setVisibility(View.VISIBLE);
						}
						// Masking follows filling, so the masked text is what stays; zgsl and zdsl
						// keep their numbers.
						if (cbjm) {
							zgjj.setText("***");			
							zgje.setText("***");		
							zdjj.setText("***");	
							zdje.setText("***");
						}		
					}
				} catch (JSONException e) {
					// A body that is not JSON is only logged here; no message is shown and the
					// detail texts stay as they were.
					Log.i("0", "转化为json出错!");
				}
			}
		};

		callBack.onFailureFunction = new IonFailure() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure only closes the dialog; no message is shown, and the detail keeps
				// whatever texts it had.
				GlobFunction.pgHide();
			}
		};
		// spdm is the only body parameter sent with this request.
		MyHttp.post("/report/reportKcRb_kcDetail.action", params, callBack);
	};
}
