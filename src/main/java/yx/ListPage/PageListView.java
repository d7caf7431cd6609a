/*
 * Like AppendPageListView, this list keeps a capped dataSource window that it fills through
 * IPageLoad and setPageInfor. Here each constructor installs a ListScollListenerImp bound to this
 * view, and the header and footer show a swipe prompt with a spinner instead of a button. isdoing
 * is raised by nextPage/prePage and lowered at the end of setPageInfor, so only one request is
 * pending at a time. filer narrows dataSource to rows that match a column value and keeps the full
 * list in filtedData until the filter is cleared or a page arrives.
 */
package yx.ListPage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yx.util.GlobFunction;
import yx.x6manage.R;

public class PageListView extends ListView implements ISetPageInfor,IPageFunction
{
    private BaseAdapter adapter;
    private ICreateAdapter createAdapter;
    private View footerLoadingView;
    private View headerLoadingView;
    private IPageLoad pageLoad;
    private boolean existFooter = false;//是否存在FOOTVIEW
    private boolean existheader = false;//是否存在Header
    private boolean existEmptyView = false;//是否存在空白信息
    private View emptyView;
    //每一页数据条数
    public  int pageSize;
    //缓存的最小页数
    public int minPage = 1;
    //当前页
    public int currentPage = 1;
    //总页数
    public int totalpages;

    public static final String UP="up";
    public static final String DOWN="down";
    //加载方向：DOWN 加载后一页，UP 加载前一页
    public String  loadType=DOWN;
    // 缓存页数
    public int keepPages = 1;
    public String emptyInfor="空空如也";

    public List<Map<String,Object>> dataSource = new ArrayList<Map<String, Object>>();
    /**
     * Every row, in list order, while filer hides some; empty when no filter is on. The adapter
     * shows only dataSource.
     */
    public List<Map<String,Object>> filtedData = new ArrayList<Map<String, Object>>();
    /**
     * Created in every constructor; isScroll reads its isScrolling flag.
     */
    private ListScollListenerImp scrollListener =null;
    public PageListView(Context context) {
        super(context);
        this.scrollListener = new ListScollListenerImp(this);
        this.setOnScrollListener(this.scrollListener);
    }
    public PageListView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.scrollListener = new ListScollListenerImp(this);
        this.setOnScrollListener(this.scrollListener);
    }
    public PageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        this.scrollListener = new ListScollListenerImp(this);
        this.setOnScrollListener(this.scrollListener);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);
        this.scrollListener = new ListScollListenerImp(this);
        this.setOnScrollListener(this.scrollListener);
    }
    /**
     * Unlike nextPage/prePage, this neither checks nor sets isdoing, and loadType stays as the
     * last request left it.
     */
    public void load(int page)
    {
        pageLoad.load(this, page);
    }
    /**
     * Also clears filtedData, which turns any filter off; isdoing is left as it is.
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
        filtedData.clear();
        adapter=null;
    }

    public void setPageLoad(IPageLoad pageLoad) {
        this.pageLoad = pageLoad;
    }
    public void setCreateAdapter(ICreateAdapter createAdapter) {
        this.createAdapter = createAdapter;
    }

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
     * Same cap rule as appendRow, e.g. pageSize 10 and keepPages 2 keep at most 20 rows, dropping
     * from the end opposite the insert.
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

    //是否正在加载数据
    public boolean isdoing = false;
    /**
     * 加载下一页
     */
    @Override
    public void nextPage()
    {
        // isdoing is raised before the loader is called and lowered only at the end of
        // setPageInfor, so any nextPage or prePage made while a page is pending is ignored; a
        // loader that never answers leaves paging stopped.
        if(currentPage<totalpages&&isdoing==false) {
            isdoing=true;
            ProgressBar loadProgressBar =  (ProgressBar) footerLoadingView.findViewById(R.id.loading_pb);
            loadProgressBar.setVisibility(View.VISIBLE);
            TextView loadText = (TextView) footerLoadingView.findViewById( R.id.loading_text);
            loadText.setText("加载中...");
            pageLoad.load(this,currentPage+1);
            loadType=DOWN;
        }
    }
    @Override
    public void prePage()
    {
        // Mirror of nextPage for the page just below minPage; headerLoadingView exists because
        // setPageInfor adds the header whenever minPage > 1.
        if(minPage>1&&isdoing==false)
        {
            isdoing=true;
            ProgressBar loadProgressBar =  (ProgressBar) headerLoadingView.findViewById(R.id.loading_pb);
            loadProgressBar.setVisibility(View.VISIBLE);
            TextView loadText = (TextView) headerLoadingView.findViewById( R.id.loading_text);
            loadText.setText("加载中...");
            pageLoad.load(this,minPage-1);
            loadType=UP;
        }
    }
    /**
     * The footer has no click handler; requests come only from callers of nextPage.
     */
    public void addListFooter() {

        if (!existFooter) {
            footerLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.list_load_data_layout, null);
            ProgressBar loadProgressBar =  (ProgressBar) footerLoadingView.findViewById(R.id.loading_pb);
            loadProgressBar.setVisibility(View.INVISIBLE);
            TextView loadText = (TextView) footerLoadingView.findViewById( R.id.loading_text);
            loadText.setText("向上滑动加载更多");
            addFooterView(footerLoadingView);
            existFooter = true;
        }
    }
    /**
     * Clears the flag even when no footer was inflated, so the next addListFooter inflates a new
     * view.
     */
    public void removeListFooter()
    {
        if(footerLoadingView!=null)
            removeFooterView(footerLoadingView);
        existFooter = false;
    }
    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
    }

    public void addListHeader() {
        if (!existheader) {
            headerLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.list_load_data_layout, null);
            addHeaderView(headerLoadingView);
            ProgressBar loadProgressBar =  (ProgressBar) headerLoadingView.findViewById(R.id.loading_pb);
            loadProgressBar.setVisibility(View.INVISIBLE);
            TextView loadText = (TextView) headerLoadingView.findViewById( R.id.loading_text);
            loadText.setText("向下滑动加载更多");
            existheader = true;
        }
    }
    public void removeListHeader()
    {
        if(headerLoadingView!=null)
            removeHeaderView(headerLoadingView);
        existheader = false;
    }

    @Override
    public void setPageInfor(int dataPageNo,int totalPages, List<Map<String, Object>> AppendData) {

        //---加载loading处理逻辑------
        // A filter is dropped: all rows come back in their places before the page is merged.
        if(!filtedData.isEmpty())
        {
            dataSource.clear();
            dataSource.addAll(filtedData);
        }
        filtedData.clear();
        totalpages =totalPages;
        // DOWN: the page becomes currentPage, and a trim reported by ListAppend moves minPage up
        // by one.
        if(loadType.equals(DOWN))
        {
            currentPage = dataPageNo;
            boolean haveremove =GlobFunction.ListAppend(dataSource, AppendData, pageSize, keepPages);
            if(haveremove)minPage++;
        }
        else
        {
            // E.g. pages 3–4 are cached and page 2 arrives UP: minPage becomes 2, and if
            // ListInsert reports a trim currentPage drops to 3.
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
                TextView loadText = (TextView) headerLoadingView.findViewById(R.id.loading_text);
                loadText.setText("向下滑动加载更多");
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
                TextView loadText = (TextView) footerLoadingView.findViewById( R.id.loading_text);
                loadText.setText("向上滑动加载更多");
            }
        }
        else
        {
            if(existFooter)removeListFooter();
        }

        // The empty notice is a header view that is inflated once and reused; existEmptyView keeps
        // it from being added twice.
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
        // Built on the first delivery after construction or reset and only refreshed after that.
        if(adapter==null)
        {
            adapter = createAdapter.Create(dataSource);
            setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
        // Reached on every delivery, so the next request is allowed again.
        isdoing=false;
    }

    public boolean isScroll()
    {
       return scrollListener.isScrolling;
    }

    /**
     * Returns the live list, not a copy; while a filter is on it holds only the matching rows.
     */
    public List<Map<String, Object>> getDataSource() {
        return dataSource;
    }
    /**
     * Shows only the rows whose colname value, turned to a lowercase string, equals value. The
     * source is the full list in filtedData when a filter is already on, otherwise dataSource, so
     * a new filter replaces the old one instead of narrowing it further.
     */
    public void filer(String colname,String value)
    {
        List<Map<String,Object>> oridataSource = new ArrayList<Map<String, Object>>();
        // The copy is needed because dataSource and filtedData are both cleared next, and one of
        // them is the source.
        oridataSource.addAll(filtedData.isEmpty()?dataSource:filtedData);
        this.dataSource.clear();
        this.filtedData.clear();
        // Empty value: every row goes back to dataSource and filtedData stays empty, which marks
        // the filter as off.
        if(value.equals(""))
        {
            for (Map<String,Object> temp:oridataSource )
            {
                dataSource.add(temp);
            }
        }
        else {
            filtedData.addAll(oridataSource);
            for (Map<String,Object> temp:oridataSource )
            {
                // Only the row side is lowercased, so a row holding "Abc" matches value "abc" but
                // not "Abc"; every row needs a non-null entry for colname.
                if (temp.get(colname).toString().toLowerCase().equals(value))
                    dataSource.add(temp);
            }
        }
        // Needs an adapter, which exists only after the first setPageInfor, insertRow or appendRow
        // since construction or reset.
        adapter.notifyDataSetChanged();
    }
}
