/*
 * Shows one row per returned record for a single chosen day, with a total and a search box.
 * onCreate puts today's date in the date field and calls initData, which posts that date to the
 * server. initData turns each returned row into a map held in both dataList and pageList, builds
 * the search suggestions with createAutoData and redraws through loadPage. Picking a different
 * date calls initData again. dataList keeps every loaded row while pageList keeps only the rows
 * now shown: filterData rebuilds pageList from dataList, and loadPage draws and totals pageList.
 */
package yx.report;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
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
import yx.adapter.ReportJrMyzhListAdapter;
import yx.util.DateUtil;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.ListViewEmptyUtil;
import yx.util.RePortComputer;
import yx.x6manage.R;

public class ReportMyzhActivity extends AppCompatActivity {

	@ViewInject(R.id.come_back)
	private ImageButton come_back;
	@ViewInject(R.id.date_fsrq)
	private TextView date_fsrq;

	
	@ViewInject(R.id.report_list) private ListView report_list;

	
	@ViewInject(R.id.sum_je) private TextView sum_je;

	
	@ViewInject(R.id.auto_search) private AutoCompleteTextView auto_search;
	
	private ListViewEmptyUtil emptyUtil=new ListViewEmptyUtil();
	
	/**
	 * Every row of the last successful load; the source both for filtering and for the suggestion
	 * list.
	 */
	private List<Map<String, Object>> dataList=new ArrayList<Map<String,Object>>();
	/**
	 * The rows shown and totalled; it holds the same map objects as dataList, so it is a subset of
	 * those rows rather than copies of them.
	 */
	private List<Map<String, Object>> pageList=new ArrayList<Map<String,Object>>();
	
	private AutoSearchListAdapter searchAdapter;
	
	/**
	 * One entry per row of dataList, holding the lowercased name under the key name, for the
	 * search adapter.
	 */
	private List<Map<String, Object>> autoList=new ArrayList<Map<String,Object>>();
	
	private TextWatcher AutoTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only clearing the box restores all rows; typing text does not filter by itself, and
			// filtering happens when a suggestion is picked.
			if(s.length()==0)
			{
				filterData("");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/////////////////////////////////////////////////////////////
	
	/**
	 * 发生日期
	 */
	@OnClick(R.id.date_fsrq)
	public void date_fsrq_on_click(View v)
	{
		// The date field is parsed for its year, month and day, so the picker opens on the date
		// currently shown.
		int yy=DateUtil.getDatePart(date_fsrq.getText().toString(),"Y");
		int MM=DateUtil.getDatePart(date_fsrq.getText().toString(),"M");
		int dd=DateUtil.getDatePart(date_fsrq.getText().toString(),"D");
		// The picker counts months from 0 while onDateSet adds 1 back before formatting, so the
		// month is lowered by one here to stay in step.
		DatePickerDialog dateDg=new DatePickerDialog(this, fsrqDateListener, yy, MM-1, dd);
		dateDg.show();
	}
	private DatePickerDialog.OnDateSetListener fsrqDateListener
		 = new DatePickerDialog.OnDateSetListener() {
		
		
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			// Reloads only when the picked date differs from the text shown, so confirming the
			// same day sends no request.
			if(!date_fsrq.getText().toString().equals(DateUtil.getStringDate(year,monthOfYear+1,dayOfMonth)))
			{
				date_fsrq.setText(DateUtil.getStringDate(year,monthOfYear+1,dayOfMonth));
				initData();
			}
		}
	};
	
	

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
		setContentView(R.layout.activity_report_myzh);
		ViewUtils.inject(this);
		emptyUtil.init(report_list,"空空如也");
		//默认当前时间
		date_fsrq.setText(DateUtil.getCurrentDateString());
		auto_search.addTextChangedListener(AutoTextWatcher);
		auto_search.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The search text sits at the left while the box has focus and is centred when it
				// loses focus.
				if(hasFocus)
				{
					auto_search.setGravity(Gravity.LEFT |Gravity.CENTER_VERTICAL);
				}
				else
				{
					auto_search.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				}
			}
		});
		// Runs after the date text is set, because initData reads the date from that field.
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_report_myzh, menu);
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
	//初始化数据
	private void initData()
	{
		//清空数据
		dataList.clear();
		// Both lists are emptied before the request and redrawn at once, so the list never counts
		// rows its adapter no longer has. After a failure or an error reply they stay empty.
		pageList.clear();
		// Draws the now empty lists before the request is sent, so rows of the previous date are
		// not shown while waiting.
		this.loadPage();
		MyHttpCallBack callBack=new MyHttpCallBack();
		RequestParams params=new RequestParams();
		// The start and end parameters both get the same date, so the request covers a single day.
		params.addBodyParameter("fsrqq",date_fsrq.getText().toString());
		params.addBodyParameter("fsrqz",date_fsrq.getText().toString());
		callBack.onStartFunction=new IonStart() {
			
			@Override
			public void onStart() {
				GlobFunction.pgShow(ReportMyzhActivity.this, "请稍候，系统处理中");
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
						GlobFunction.autoShow(ReportMyzhActivity.this, JsonUtil.getMessage(jsonObj), 2000);
					}
					else
					{
						// Columns col0 to col4 map by position to zhname, qcje, bqsr, bqzc and
						// qmye, and the same map object goes into both lists.
						JSONArray array=jsonObj.getJSONArray("rows");
						Map<String, Object> temp;
						for(int j=0;j<array.length();j++)
						{
							temp=new HashMap<String, Object>();
							temp.put("zhname", ((JSONObject)array.get(j)).get("col0"));
							temp.put("qcje", ((JSONObject)array.get(j)).get("col1"));
							temp.put("bqsr", ((JSONObject)array.get(j)).get("col2"));
							temp.put("bqzc", ((JSONObject)array.get(j)).get("col3"));
							temp.put("qmye", ((JSONObject)array.get(j)).get("col4"));
							dataList.add(temp);
							pageList.add(temp);
						}
						// Suggestions are rebuilt only here, after a reply that parses and is not
						// an error.
						createAutoData();
						loadPage();
					}
				} catch (JSONException e) {
					// The progress dialog was already hidden above. The rows read before the bad
					// one are shown.
					Log.i("0", "转化为json出错!");
					GlobFunction.autoShow(ReportMyzhActivity.this, "转化为json出错!", 2000);
					loadPage();
				}
			}
		};
		callBack.onFailureFunction=new IonFailure() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				GlobFunction.pgHide();
			}
		};
		MyHttp.post("/report/reportCwAction_myzh.action", params, callBack);
	}
	//创建自动查询的数据
	private void createAutoData()
	{
		//清空数据
		autoList.clear();
		// Rows with the same name give repeated suggestions; a new adapter and a new click
		// listener are set on every successful load.
		for(Map<String, Object> temp:dataList)
		{
			String zhname=temp.get("zhname").toString().toLowerCase();
			Map<String, Object> obj=new HashMap<String, Object>();
			obj.put("name", zhname);
			autoList.add(obj);
		}
		
		searchAdapter=new AutoSearchListAdapter(this, autoList);
		auto_search.setAdapter(searchAdapter);
		// Suggestions appear from the first typed character.
		auto_search.setThreshold(1);
		auto_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The picked suggestion is already lowercased, so filterData can compare it
				// directly with lowercased row names.
				String searchStr=((Map<String, Object>)parent.getItemAtPosition(position)).get("name").toString();
				auto_search.setText(searchStr);
				filterData(searchStr);
				// Closes the soft keyboard after a suggestion is picked.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(auto_search.getWindowToken(), 0);
			}
		});

	}
	//根据查询条件过滤数据
	private void filterData(String searchStr)
	{
		pageList.clear();
		if(searchStr.equals(""))//如果为空,加载原始数据
		{
			for(Map<String, Object> temp:dataList)
			{
				pageList.add(temp);
			}
		}
		else
		{
			for(Map<String, Object> temp:dataList)
			{
				// The match is exact on the lowercased name, not a substring: picking cash keeps
				// rows named Cash or CASH but not Cash box.
				if(temp.get("zhname").toString().toLowerCase().equals(searchStr))
				{
					pageList.add(temp);
				}
			}
		}
  		this.loadPage();
	}
	//加载显示
	private void loadPage()
	{
		// The total is the qmye entry of the row RePortComputer.getSum builds from pageList, so
		// after filtering it covers only the shown rows.
		Map<String, Object> row=RePortComputer.getSum(pageList, "qmye");
		sum_je.setText(GlobFunction.getMoneyFomat(row.get("qmye")));
		// A new adapter is built on every call.
		ReportJrMyzhListAdapter adapter=new ReportJrMyzhListAdapter(this, pageList);
		report_list.setAdapter(adapter);
		// The empty-state helper is given the size of dataList, not of the filtered pageList.
		emptyUtil.show(dataList.size());
	}
}
