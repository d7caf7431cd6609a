/*
 * Shows order rows sorted ascending by fsrq. Each row has a button that posts the row's id to the
 * shBill action and shows a progress dialog while the request runs. An error-flagged reply, a
 * reply that is not JSON and a transport failure each show a two-second message. A clean reply
 * runs the owner's ICallback.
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

public class CgddShListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List< Map<String,Object>> listData;
	private ICallback doCallback;
	public CgddShListAdapter(Context context,List< Map<String,Object>> list,ICallback callback){
			mInflater=LayoutInflater.from(context);
			listData=list;
			doCallback=callback;
			// The sort reorders the caller's own list, not a copy.
			Collections.sort(listData, new StringMapComparator("fsrq","asc"));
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
		// No row is clickable or selectable; only its button responds to touches.
		return false;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		  if(view==null){
			  view=mInflater.inflate(R.layout.yw_cgdd_sh_list_item, null);
		  }
		  TextView djh=ViewHolder.get(view, R.id.djh);
		  // Every key read here needs a non-null value, or toString or the formatters are given
		  // nothing to work with.
		  djh.setText(listData.get(i).get("djh").toString());
		  
		  TextView fsrq=ViewHolder.get(view, R.id.fsrq);
		  fsrq.setText(listData.get(i).get("fsrq").toString());
		  
		  TextView gysmc=ViewHolder.get(view, R.id.gysmc);
		  gysmc.setText(listData.get(i).get("gysmc").toString());
		  
		  TextView qspmc=ViewHolder.get(view, R.id.qspmc);
		  qspmc.setText(listData.get(i).get("qspmc").toString());
		  
		  TextView sl=ViewHolder.get(view, R.id.sl);
		  // Quantity is formatted by formatSl and followed by the YxGlobal.slFlag suffix; the
		  // three money fields use getMoneyFomat.
		  sl.setText(GlobFunction.formatSl(listData.get(i).get("sl"))+YxGlobal.slFlag);

		  TextView dj=ViewHolder.get(view, R.id.dj);
		  dj.setText(GlobFunction.getMoneyFomat(listData.get(i).get("dj")));
		  
		  TextView je=ViewHolder.get(view, R.id.je);
		  je.setText(GlobFunction.getMoneyFomat(listData.get(i).get("je")));
		  
		  TextView predj=ViewHolder.get(view, R.id.predj);
		  predj.setText(GlobFunction.getMoneyFomat(listData.get(i).get("predj")));
		  // Held in a final local so the listener sends this row's id even after the view is
		  // recycled and rebound with a new listener.
		  final String id=listData.get(i).get("id").toString();
		  Button sh_btn=ViewHolder.get(view, R.id.sh_btn);
		  sh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RequestParams params=new RequestParams();
    	 		params.addBodyParameter("id", id);
    	 		MyHttpCallBack callBack=new MyHttpCallBack();
    	 		callBack.onStartFunction=new IonStart() {
					@Override
					public void onStart() {
						// The clicked button's context is used to show the dialog.
						GlobFunction.pgShow(view.getContext(), "请稍候，系统处理中");		
					}
				};
				callBack.onSuccessFunction=new IonSuccess() {
					@Override
					public void onSuccess( ResponseInfo<String> responseInfo) {
						GlobFunction.pgHide();
						try {
							JSONObject jsonData=new JSONObject(responseInfo.result.toString());
							// For an error-flagged reply the server's own message is shown for
							// 2000 ms and the owner callback is not run.
							if(JsonUtil.isError(jsonData)){
								GlobFunction.autoShow(view.getContext(), JsonUtil.getMessage(jsonData), 2000L);
							}else{
								// Runs only when the server reply parses and reports no error; a
								// parse error shows a message.
								doCallback.callback();
							}
						} catch (JSONException e) {
							// Besides logging, tells the user the reply could not be read as JSON.
							Log.i("0","转化为json出错!");
							GlobFunction.autoShow(view.getContext(), "转化为json出错!", 2000L);
						}	
					}
				};
				callBack.onFailureFunction=new IonFailure() {
					@Override
					public void onFailure(HttpException error, String msg) {
						GlobFunction.pgHide();	 
						// msg comes from MyHttp.post, which has already reworded connection
						// errors.
						GlobFunction.autoShow(view.getContext(), msg, 2000L);
					}
				};	
				MyHttp.post("/jxc/jxcPreInStockAction_shBill.action", params, callBack);
			}
		});
		 //隔行换色
		    if (i % 2 == 0) {
			   view.setBackgroundResource(R.color.white);
			}else{
			    view.setBackgroundResource(R.color.rowcolor);
			}
		  return view;
	}
}
