/*
 * A ListView that holds a sliding window of at most pageSize*keepPages rows in dataSource and
 * fills it one page at a time. load, nextPage and prePage pass this view and a page number to the
 * IPageLoad, which answers through setPageInfor. setPageInfor merges the rows at the bottom (DOWN)
 * or the top (UP) and moves the minPage/currentPage bounds. It then shows a tap-to-load header or
 * footer when earlier or later pages exist, shows an empty-notice header when no rows remain, and
 * builds or refreshes the adapter. pageLoad must be set before any request, and createAdapter
 * before the first rows arrive.
 */
package yx.ListPage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yx.util.GlobFunction;
import yx.x6manage.R;

public class AppendPageListView extends ListView implements ISetPageInfor
{
	private BaseAdapter adapter;
	private ICreateAdapter createAdapter;
	/**
	 * Inflated by addListFooter and read by nextPage; it exists whenever currentPage < totalpages,
	 * because setPageInfor adds the footer in exactly that case.
	 */
	private View footerLoadingView;
	private View headerLoadingView;
	private IPageLoad pageLoad;
	private boolean existFooter = false;//是否存在FOOTVIEW
	private boolean existheader = false;//是否存在Header
	private boolean existEmptyView = false;//是否存在空白信息
	private View emptyView;
	//每一页数据条数
	public  int pageSize;
	//当前页
	public int currentPage;
	//缓存的最小页数
	public int minPage = 1;
	//总页数
	public int totalpages;
	
	public static final String UP="up";
	public static final String DOWN="down";
	//加载方向：DOWN 加载后一页，UP 加载前一页
	public String  loadType=DOWN;
	// 缓存页数
	public int keepPages = 1;
	public String emptyInfor="空空如也";
	
	/**
	 * The list handed to createAdapter; after each change the code calls notifyDataSetChanged
	 * instead of building a new adapter.
	 */
	public List<Map<String,Object>> dataSource = new ArrayList<Map<String, Object>>();
	private boolean isdoing = false;
	public AppendPageListView(Context context) {
		super(context);
	}
	public AppendPageListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
	}
	public AppendPageListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		
	} 
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AppendPageListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context,attrs,defStyleAttr,defStyleRes);
		
	}
	/**
	 * Requests any page without touching loadType, so the rows are merged at whichever end the
	 * last request used (DOWN after reset).
	 */
	public void load(int page)
	{
	 pageLoad.load(this, page);
	}
	/**
	 * Returns to the first-page state and drops the adapter, so the next delivery builds a fresh
	 * one through createAdapter and setAdapter.
	 */
	public  void reset()
	{
		minPage=1;
		currentPage=1;
		totalpages=0;
		loadType=DOWN;
		if(existFooter)removeListFooter();
		if(existheader)removeListHeader();
		if(existEmptyView)removeHeaderView(emptyView);
	    existFooter = false;
	    existheader=false;
	    existEmptyView = false;
	    dataSource.clear();
        adapter=null;
	}
	
	public void setPageLoad(IPageLoad pageLoad) {
		this.pageLoad = pageLoad;
	}
	public void setCreateAdapter(ICreateAdapter createAdapter) {
		this.createAdapter = createAdapter;
	}

	/**
	 * No overload checks its values; pageSize*keepPages is the row cap used by insertRow and
	 * appendRow and is passed to GlobFunction.
	 */
	public void property(int pageSize,int keepPages)
	{
		this.pageSize = pageSize;
		this.keepPages = keepPages;
	}
	public void property(int pageSize,int keepPages,IPageLoad pageLoad)
	{
		this.pageSize = pageSize;
		this.keepPages = keepPages;
		this.pageLoad = pageLoad;
	}
	public void property(int pageSize,int keepPages,IPageLoad pageLoad,ICreateAdapter createAdapter )
	{
		this.pageSize = pageSize;
		this.keepPages = keepPages;
		this.pageLoad = pageLoad;
		this.createAdapter = createAdapter;
	}

	/**
	 * Puts a row on top and drops the bottom row once the cap is passed, e.g. with pageSize 10 and
	 * keepPages 2 the 21st row pushes out the last one; page counters are not changed.
	 */
	public void insertRow(Map<String,Object> row)
	{
         dataSource.add(0,row);
         if(dataSource.size()>pageSize*keepPages)
         {
         	dataSource.remove(dataSource.size()-1);
         }
         if(adapter==null)
         {
         	adapter = createAdapter.Create(dataSource);
 			setAdapter(adapter);
         }
 		else
 		{
 			adapter.notifyDataSetChanged();
 		}
	}
	
	/**
	 * Mirror of insertRow: the row goes at the bottom and the top row is dropped when over the
	 * cap.
	 */
	public void appendRow(Map<String,Object> row)
	{
         dataSource.add(row);
         if(dataSource.size()>pageSize*keepPages)
         {
         	dataSource.remove(0);
         }
         if(adapter==null)
         {
         	adapter = createAdapter.Create(dataSource);
 			setAdapter(adapter);
         }
 		else
 		{
 			adapter.notifyDataSetChanged();
 		}
	}

	/**
     * 加载下一页
     */
	public void nextPage()
	{
		if(currentPage<totalpages) {
			ProgressBar loadProgressBar =  (ProgressBar) footerLoadingView.findViewById(R.id.loading_pb);
			loadProgressBar.setVisibility(View.VISIBLE);
			Button loadBtn = (Button) footerLoadingView.findViewById(R.id.loading_btn);
			loadBtn.setText("加载中...");
			pageLoad.load(this,currentPage+1);
			loadType=DOWN;
		}
	}
	public void prePage()
	{
		// Pages below minPage were trimmed from the cache; headerLoadingView exists here because
		// setPageInfor adds the header whenever minPage > 1.
		if(minPage>1)
		{
			ProgressBar loadProgressBar =  (ProgressBar) headerLoadingView.findViewById(R.id.loading_pb);
			loadProgressBar.setVisibility(View.VISIBLE);
			Button loadBtn = (Button) headerLoadingView.findViewById(R.id.loading_btn);
			loadBtn.setText("加载中...");
			pageLoad.load(this,minPage-1);
			loadType=UP;
		}
	}
	/**
	 * existFooter keeps repeated calls from adding a second footer.
	 */
	public void addListFooter() {

		if (!existFooter) {
			footerLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.list_load_data_click_layout, null);
			ProgressBar loadProgressBar =  (ProgressBar) footerLoadingView.findViewById(R.id.loading_pb);
			loadProgressBar.setVisibility(View.INVISIBLE);
			Button loadBtn = (Button) footerLoadingView.findViewById(R.id.loading_btn);
			loadBtn.setText("点击加载更多");
			loadBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(currentPage<totalpages)nextPage();
				}
			});
			addFooterView(footerLoadingView);
			existFooter = true;
		}
	}
	public void removeListFooter()
	{
		if(footerLoadingView!=null)
			removeFooterView(footerLoadingView);
		existFooter = false;
	}
	public void addListHeader() {

		if (!existheader) {
			headerLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.list_load_data_click_layout, null);
			addHeaderView(headerLoadingView);
			ProgressBar loadProgressBar =  (ProgressBar) headerLoadingView.findViewById(R.id.loading_pb);
			loadProgressBar.setVisibility(View.INVISIBLE);
			Button loadBtn = (Button) headerLoadingView.findViewById(R.id.loading_btn);
			loadBtn.setText("点击加载更多");
			loadBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(minPage>1)prePage();
				}
			});
			existheader = true;
		}
	}
	public void removeListHeader()
	{
		if(headerLoadingView!=null)
			removeHeaderView(headerLoadingView);
		existheader = false;
	}
	/**
	 * Called by the loader with the page just fetched: dataPageNo becomes currentPage after a DOWN
	 * load or minPage after an UP load, and a true result from GlobFunction moves the opposite
	 * bound inward by one page.
	 */
	@Override
	public void setPageInfor(int dataPageNo,int totalPages, List<Map<String, Object>> AppendData) {
		//---加载loading处理逻辑------
		totalpages =totalPages;
		if(loadType.equals(DOWN))
		{
			currentPage = dataPageNo;
			boolean haveremove =GlobFunction.ListAppend(dataSource, AppendData, pageSize, keepPages);
			// E.g. keepPages 2 holding pages 1–2, page 3 arrives DOWN: currentPage becomes 3, and
			// if a trim is reported minPage becomes 2, which makes the header appear below.
			if(haveremove)minPage++;
		}
		else
		{
			minPage = dataPageNo;
			boolean haveremove =GlobFunction.ListInsert(dataSource, AppendData, pageSize, keepPages);
			if(haveremove)currentPage--;
		}
		//---加载loading处理逻辑------
		//进行表单头设置
		if(minPage > 1)
		{
			if(!existheader)addListHeader();
			else {
				ProgressBar loadProgressBar = (ProgressBar) headerLoadingView.findViewById(R.id.loading_pb);
				loadProgressBar.setVisibility(View.INVISIBLE);
				Button loadBtn = (Button) headerLoadingView.findViewById(R.id.loading_btn);
				loadBtn.setText("点击加载更多");
			}
		}
		else
		{
			if(existheader)removeListHeader();
		}

		//进行表单尾设置
		if(currentPage < totalPages)
		{
			if(!existFooter)addListFooter();
			else {
				ProgressBar loadProgressBar = (ProgressBar) footerLoadingView.findViewById(R.id.loading_pb);
				loadProgressBar.setVisibility(View.INVISIBLE);
				Button loadBtn = (Button) footerLoadingView.findViewById(R.id.loading_btn);
				loadBtn.setText("点击加载更多");
			}
		}
		else
		{
			if(existFooter)removeListFooter();
		}

		// The empty notice is itself a header view; it is inflated once and reused, and
		// existEmptyView keeps it from being added twice.
		if(dataSource.size() ==0)
		{
			if(!existEmptyView) {
				if(emptyView==null)
				{
					emptyView = LayoutInflater.from(getContext()).inflate(R.layout.list_empty_header, null);
				}
				TextView tv = (TextView) emptyView.findViewById(R.id.empty_infor);
				tv.setText(emptyInfor);
				addHeaderView(emptyView);
			}
			existEmptyView =true;
		}
		else
		 {
			 if(existEmptyView)removeHeaderView(emptyView);
			 existEmptyView =false;
		 }
		// The adapter is built on the first delivery after construction or reset and is only
		// refreshed after that.
		if(adapter==null)
		{
			adapter = createAdapter.Create(dataSource);
			setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
		isdoing=false;
	}
}
