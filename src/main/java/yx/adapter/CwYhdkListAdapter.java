/*
 * Shows records sorted by djh descending. Each record has a delete button that posts its djh to
 * the cwMddkAction delete action, and a nested ListView shows the record's rows list through
 * CwYhdkDetailListAdapter. A reply with no error flag runs the owner's ICallback. An error reply
 * shows the server message for two seconds, while parse and transport failures only hide the
 * dialog.
 */
package yx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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
import yx.x6manage.R;

public class CwYhdkListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List< Map<String,Object>> listData;
	private ICallback doCallback;
	public CwYhdkListAdapter(Context context,List< Map<String,Object>> list,ICallback callback){
			mInflater=LayoutInflater.from(context);
			listData=list;
			doCallback=callback;
			// Descending by djh, so the record with the largest djh string comes first; the
			// caller's list is sorted in place.
			Collections.sort(listData, new StringMapComparator("djh","desc"));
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
		// Rows cannot be selected; touches reach only the delete button and the nested list.
		return false;
	}
	
	
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		  if(view==null){
			  view=mInflater.inflate(R.layout.yw_cw_yhdk_list_item, null);
		  }
		  TextView djh=ViewHolder.get(view, R.id.djh);
		  // djh, fsrq, ssgsname and zdrmc must all be present and non-null, since toString is
		  // called on them directly.
		  djh.setText(listData.get(i).get("djh").toString());
		  
		  TextView fsrq=ViewHolder.get(view, R.id.fsrq);
		  fsrq.setText(listData.get(i).get("fsrq").toString());
		  
		  TextView ssgsname=ViewHolder.get(view, R.id.ssgsname);
		  ssgsname.setText(listData.get(i).get("ssgsname").toString());
		  
		  TextView zdrmc=ViewHolder.get(view, R.id.zdrmc);
		  zdrmc.setText(listData.get(i).get("zdrmc").toString());
		  
		  TextView sumje=ViewHolder.get(view, R.id.sumje);
		  sumje.setText(GlobFunction.getMoneyFomat(listData.get(i).get("sumje")));
		  
		  // A final copy lets the listener post the djh of the record bound in this call; a rebind
		  // of a reused view installs a new listener.
		  final String djh_data=listData.get(i).get("djh").toString();
		  Button delete_btn=ViewHolder.get(view, R.id.delete_btn);
		  delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				RequestParams params=new RequestParams();
    	 		params.addBodyParameter("djh", djh_data);
    	 		MyHttpCallBack callBack=new MyHttpCallBack();
    	 		callBack.onStartFunction=new IonStart() {
					@Override
					public void onStart() {
						// The context of the clicked button hosts the progress dialog.
						GlobFunction.pgShow(view.getContext(), "请稍候，系统处理中");		
					}
				};
				callBack.onSuccessFunction=new IonSuccess() {
					@Override
					public void onSuccess( ResponseInfo<String> responseInfo) {
						GlobFunction.pgHide();
						try {
							JSONObject jsonData=new JSONObject(responseInfo.result.toString());
							if(JsonUtil.isError(jsonData)){
								// An error-flagged reply shows the server message for 2000 ms and
								// leaves the list untouched; a clean one runs the owner callback.
								GlobFunction.autoShow(view.getContext(), JsonUtil.getMessage(jsonData), 2000L);
							}else{
								doCallback.callback();
							}
						} catch (JSONException e) {
							// A non-JSON reply is only logged; nothing is shown to the user.
							Log.i("0","转化为json出错!");
						}	
					}
				};
				callBack.onFailureFunction=new IonFailure() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Only the dialog is closed; the failure message is not shown.
						GlobFunction.pgHide();	 
					}
				};	
				MyHttp.post("/cw/cwMddkAction_delete.action", params, callBack);
			}
		});
		 ListView  detail_list=ViewHolder.get(view, R.id.detail_list);
		 // rows must hold a List of maps; each bind builds a new detail adapter for it, so a
		 // recycled view never shows another record's details.
		 List<Map<String,Object>> yhzhDataList=(List<Map<String, Object>>) listData.get(i).get("rows");
		 CwYhdkDetailListAdapter adapter=new CwYhdkDetailListAdapter(view.getContext(), yhzhDataList);
		 detail_list.setAdapter(adapter);
		 // Called after the new adapter is set, so the height is measured from this record's
		 // detail rows.
		 GlobFunction.setListViewHeightBasedOnChildren(detail_list);
		  return view;
	}
}
