/*
 * Ranks the people in the returned rows by quantity and by profit and shows the current user's own
 * figures and ranks. The four buttons zrpm, bzpm, bypm and bjpm set searchType and call getData,
 * which posts it to the server and loads the reply into dataList. The two buttons slpm and lrpm
 * set sortType and only call displayData on the cached rows. displayData finds the user's row,
 * builds one list per measure of everyone strictly ahead of the user, and puts the list chosen by
 * sortType into the grid, while setSelectBackGroud highlights the pressed button within its group.
 */
package yx.report;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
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
import yx.adapter.AutoSearchListAdapter;
import yx.adapter.ReportSellSortAdapter;
import yx.comparator.BigDecimalMapComparator;
import yx.dto.DmYgDTO;
import yx.util.DisplayUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class ReportSellSortActivity extends AppCompatActivity {

	@ViewInject(R.id.come_back)
	private ImageButton come_back;

	/**
	 * Shows either sortListBysl or sortListBylr, chosen by sortType in displayData.
	 */
	@ViewInject(R.id.grid_sort) private GridView grid_sort;
	@ViewInject(R.id.slpm) private TextView slpm;
	@ViewInject(R.id.lrpm) private TextView lrpm;

	@ViewInject(R.id.zrpm) private TextView zrpm;
	@ViewInject(R.id.bzpm) private TextView bzpm;
	@ViewInject(R.id.bypm) private TextView bypm;
	@ViewInject(R.id.bjpm) private TextView bjpm;

	@ViewInject(R.id.my_sell_sl)private TextView my_sell_sl;
	@ViewInject(R.id.my_sell_lr)private TextView my_sell_lr;

	@ViewInject(R.id.my_sell_sl_sort)private TextView my_sell_sl_sort;
	@ViewInject(R.id.my_sell_lr_sort)private TextView my_sell_lr_sort;
	
	@ViewInject(R.id.myHeaderPhoto) private SimpleDraweeView myHeaderPhoto;
	
	/**
	 * Sent to the server as searchType; set by the four buttons zrpm, bzpm, bypm and bjpm,
	 * starting at zr.
	 */
	private String searchType="zr";// zr,bz,by,bj
	/**
	 * Picks which ranking list the grid shows; changing it needs no new request.
	 */
	private String sortType="sl";  //sl  lr
	

	/**
	 * Rows of the last successful reply with keys ywydm1, name, userpic, sl, je and lr;
	 * displayData re-sorts it in place.
	 */
	private List<Map<String, Object>> dataList= new ArrayList<Map<String,Object>>();
	
	/**
	 * Rebuilt on each displayData call; each holds only the rows ranked above the current user for
	 * that measure.
	 */
	private List<Map<String, Object>> sortListBysl= new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> sortListBylr= new ArrayList<Map<String,Object>>();
	
	private AutoSearchListAdapter searchAdapter;


	/**
	 * Only redraws from the cached dataList; no request is sent.
	 */
	@OnClick(R.id.slpm)
	public void slpm_on_click(View v)
	{
		this.setSelectBackGroud(7);
		sortType="sl";
		this.displayData();
	}
	@OnClick(R.id.lrpm)
	public void lrpm_on_click(View v)
	{
		this.setSelectBackGroud(8);
		sortType="lr";
		this.displayData();
	}
	
	//////////////////////////////////////////////////////////////
	
	@OnClick(R.id.zrpm)
	public void zrpm_on_click(View v)
	{
		// Each of the four buttons sets its searchType and fetches again; indexes 1 to 4 in
		// setSelectBackGroud match these buttons in order.
		this.setSelectBackGroud(1);
		searchType="zr";
		this.getData();
	}
	
	@OnClick(R.id.bzpm)
	public void bzpm_on_click(View v)
	{
		this.setSelectBackGroud(2);
		searchType="bz";
		this.getData();
	}
	@OnClick(R.id.bypm)
	public void bypm_on_click(View v)
	{
		this.setSelectBackGroud(3);
		searchType="by";
		this.getData();
	}
	@OnClick(R.id.bjpm)
	public void bjpm_on_click(View v)
	{
		
		this.setSelectBackGroud(4);
		searchType="bj";
		this.getData();
	}
	
	///////////////////////////////////////////////////////////////
	/**
	 * 返回
	 */
	@OnClick(R.id.come_back)
	public void come_back_on_click(View v)
	{
		this.finish();
	}
	
	///////////////////////////////////////////////////////////////////////

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_sell_sort);
		ViewUtils.inject(this);
		
		//头像
		DisplayUtil.displayHeadPhoto(this, myHeaderPhoto, YxGlobal.getName(), YxGlobal.getUserpic(), YxGlobal.thisApp.userType+"");
		// The first load uses the starting values searchType zr and sortType sl.
		this.getData();
	}

	private void getData()
	{
		RequestParams params=new RequestParams();
		params.addBodyParameter("searchType", searchType);
		MyHttpCallBack callBack=new MyHttpCallBack();
		callBack.onStartFunction=new IonStart() {

			@Override
			public void onStart() {
				GlobFunction.pgShow(ReportSellSortActivity.this, "请稍候，系统处理中");
			}
		};
		callBack.onSuccessFunction=new IonSuccess() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				GlobFunction.pgHide();
				JSONObject jsonObj;
				try {
					jsonObj=new JSONObject(responseInfo.result.toString());
					if(JsonUtil.isError(jsonObj))
					{
						GlobFunction.autoShow(ReportSellSortActivity.this, JsonUtil.getMessage(jsonObj), 2000);
					}
					else
					{
						JSONArray array=jsonObj.getJSONArray("rows");
						// dataList is emptied only once a reply parses and is not an error, so a
						// failed request or an error reply keeps the previous rows.
						dataList.clear();
						Map<String, Object> temp;
						for(int j=0;j<array.length();j++)
						{
							temp=new HashMap<String, Object>();
							// Columns col0 to col5 map by position to ywydm1, name, userpic, sl,
							// je and lr.
							temp.put("ywydm1", ((JSONObject)array.get(j)).get("col0"));
							temp.put("name", ((JSONObject)array.get(j)).get("col1"));
							temp.put("userpic", ((JSONObject)array.get(j)).get("col2"));
							temp.put("sl", ((JSONObject)array.get(j)).get("col3"));
							temp.put("je", ((JSONObject)array.get(j)).get("col4"));
							temp.put("lr", ((JSONObject)array.get(j)).get("col5"));
							dataList.add(temp);
						}
						displayData();
					}
				} catch (JSONException e) {
					// dataList may already be cleared or partly refilled here, but displayData is
					// not called, so the grid and the figures keep their earlier content.
					Log.i("0", "转化为json出错!");
				}
			}
		};
		callBack.onFailureFunction=new IonFailure() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				GlobFunction.pgHide();
			}
		};
		MyHttp.post("/report/reportMySell_sellSort.action", params, callBack);
	}
	
	/**
	 * Recomputes the user's figures and both rankings from dataList on every call. The user's row
	 * is found by comparing ywydm1 with YxGlobal.getId() as text; if no row matches, quantity and
	 * profit stay 0, so every row with a positive value is ranked ahead. The sl, je and lr values
	 * must be numeric text for the BigDecimal constructor.
	 */
	public void displayData()
	{
		//当前用户
		Long myid= YxGlobal.getId();
		//排名
		int mysortNosl=1;  //数量排名
		int mysortNolr=1; //利润排名
		
		//数量
		BigDecimal mysl=new BigDecimal(0);//数量
		BigDecimal myje=new BigDecimal(0);//金额
		BigDecimal mylr=new BigDecimal(0);//利润
		
		
		sortListBysl.clear();
		sortListBylr.clear();

		//找到自己
		Collections.sort(dataList, new BigDecimalMapComparator("sl","desc"));
		// The loop stops at the first matching row, so if an id appears more than once, the row
		// that comes first after the sort on sl is used.
		for(Map<String, Object> temp:dataList)
		{
			if(temp.get("ywydm1").toString().equals(myid.toString()))
			{
				mysl=new BigDecimal(temp.get("sl").toString());
				myje=new BigDecimal(temp.get("je").toString());
				mylr=new BigDecimal(temp.get("lr").toString());
				break;
			}
		}
		
		//数量排名
		for(Map<String, Object> temp:dataList)
		{
			// Only rows strictly greater than the user's value are listed, so equal values share
			// the user's rank and the user never appears in the list. Example: quantities 10, 8, 8
			// and 5 with the user at 8 list only the 10, and the rank is 2.
			BigDecimal sl=new BigDecimal(temp.get("sl").toString());
			//变量值1大于值2
			if(sl.compareTo(mysl)>0)
			{
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("id", temp.get("ywydm1"));
				map.put("userpic", temp.get("userpic"));
				map.put("name", temp.get("name"));
				// sortid numbers the listed rows 1, 2, 3 in the order left by the sort on sl.
				map.put("sortid", sortListBysl.size()+1);
				sortListBysl.add(map);
			}
		}
		// The rank is one more than the number of rows ahead of the user.
		mysortNosl=sortListBysl.size()+1;
		//利润排名
		Collections.sort(dataList, new BigDecimalMapComparator("lr","desc"));
		// The same rule as for quantity, applied to profit after dataList is re-sorted on lr.
		for(Map<String, Object> temp:dataList)
		{
			BigDecimal lr=new BigDecimal(temp.get("lr").toString());
			//变量值1大于值2
			if(lr.compareTo(mylr)>0)
			{
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("id", temp.get("ywydm1"));
				map.put("name", temp.get("name"));
				map.put("userpic", temp.get("userpic"));
				map.put("sortid", sortListBylr.size()+1);
				sortListBylr.add(map);
			}
		}
		mysortNolr=sortListBylr.size()+1;
		
		my_sell_sl.setText("数量："+mysl);
		 // The profit figure is shown only when getCbqx() returns 0; null or any other value shows
		 // the no-permission text instead. The profit rank below is shown in every case.
		 if(((DmYgDTO)YxGlobal.thisApp.user).getCbqx()==null)
		 {
			 my_sell_lr.setText("利润：无权限");
		 }
		 else
		 {
			 if(((DmYgDTO)YxGlobal.thisApp.user).getCbqx()==0)
			 {
				 my_sell_lr.setText("利润："+mylr);
			 }
			 else
			 {
				 my_sell_lr.setText("利润：无权限");
			 }
		 }
		my_sell_sl_sort.setText("数量排名："+mysortNosl);
		my_sell_lr_sort.setText("利润排名："+mysortNolr);


		// Any sortType other than sl selects the profit ranking.
		if(sortType.equals("sl"))
		{
			ReportSellSortAdapter adapter=new ReportSellSortAdapter(this, sortListBysl);
			grid_sort.setAdapter(adapter);
		}
		else
		{
			ReportSellSortAdapter adapter=new ReportSellSortAdapter(this, sortListBylr);
			grid_sort.setAdapter(adapter);
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_report_sell_sort, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Indexes 1 to 4 highlight one of the four searchType buttons and reset the other three; 7 and
	 * 8 do the same for the two sortType buttons. The two groups are styled independently, and any
	 * other index changes nothing.
	 */
	private void setSelectBackGroud(int nextIndex){
		switch (nextIndex) {
		case 1:
			zrpm.setBackgroundResource(R.drawable.msgtitleshape);
			zrpm.setTextColor(getResources().getColor(R.color.bottomSelectedTextColor));
			bzpm.setBackgroundResource(R.drawable.msgnoneshape);
			bzpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			bypm.setBackgroundResource(R.drawable.msgnoneshape);
			bypm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			bjpm.setBackgroundResource(R.drawable.msgnoneshape);
			bjpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			break;
		case 2:
			zrpm.setBackgroundResource(R.drawable.msgnoneshape);
			zrpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			bzpm.setBackgroundResource(R.drawable.msgtitleshape);
			bzpm.setTextColor(getResources().getColor(R.color.bottomSelectedTextColor));
			bypm.setBackgroundResource(R.drawable.msgnoneshape);
			bypm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			bjpm.setBackgroundResource(R.drawable.msgnoneshape);
			bjpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			break;
		case 3:
			zrpm.setBackgroundResource(R.drawable.msgnoneshape);
			zrpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			bzpm.setBackgroundResource(R.drawable.msgnoneshape);
			bzpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			bypm.setBackgroundResource(R.drawable.msgtitleshape);
			bypm.setTextColor(getResources().getColor(R.color.bottomSelectedTextColor));
			bjpm.setBackgroundResource(R.drawable.msgnoneshape);
			bjpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			break;
		case 4:
			zrpm.setBackgroundResource(R.drawable.msgnoneshape);
			zrpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			bzpm.setBackgroundResource(R.drawable.msgnoneshape);
			bzpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			bypm.setBackgroundResource(R.drawable.msgnoneshape);
			bypm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			bjpm.setBackgroundResource(R.drawable.msgtitleshape);
			bjpm.setTextColor(getResources().getColor(R.color.bottomSelectedTextColor));
			break;
			
		case 7:
			slpm.setBackgroundResource(R.drawable.msgtitleshape);
			slpm.setTextColor(getResources().getColor(R.color.bottomSelectedTextColor));
			
			lrpm.setBackgroundResource(R.drawable.msgnoneshape);
			lrpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			break;
		case 8:
			slpm.setBackgroundResource(R.drawable.msgnoneshape);
			slpm.setTextColor(getResources().getColor(R.color.bottomTextColor));
			
			lrpm.setBackgroundResource(R.drawable.msgtitleshape);
			lrpm.setTextColor(getResources().getColor(R.color.bottomSelectedTextColor));
			break;
		default:
			break;
		
		}
	}
}
