/*
 * Lists per-ssgs totals (sl, je, lr), each of which expands into a nested ListView of per-person
 * rows loaded from the server. The constructor seeds "isopen", sorts the caller's list by lr, and
 * stores cbjm and the fsrqq–fsrqz range. A tap on the header or the footer toggles the row;
 * opening calls getDetailData, which posts ssgs and the range, builds a
 * ReportJrzbDetailListAdapter from the reply, sets it on the nested list and keeps it in the row's
 * map under "detail". getView rebuilds each recycled view from that map, so the nested list and
 * its open state follow the row, not the view.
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

public class ReportJrzbListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> listData;
    private boolean cbjm=false;
    private String fsrqq="";
    private String fsrqz="";
    public ReportJrzbListAdapter(Context context, List<Map<String, Object>> list, boolean cbjm,String fsrqq,String fsrqz)
    {
        this.mInflater = LayoutInflater.from(context);
        this.listData=list;
        this.cbjm=cbjm;
        this.fsrqq=fsrqq;
        this.fsrqz=fsrqz;
        // Seeded before any bind, because getView unboxes "isopen" and would throw on a missing
        // value.
        JsonUtil.addProperty(this.listData,"isopen",false);
        // Sorts in place, once; the listeners capture positions and row maps from this order.
        Collections.sort(this.listData, new BigDecimalMapComparator("lr", "desc"));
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
    public boolean isEnabled(int position)
    {
        return false;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null) {
            convertView = mInflater.inflate(R.layout.report_jrzb_list_item, null);
        }
        TextView ssgsname=(TextView) ViewHolder.get(convertView, R.id.ssgsname);
        ssgsname.setText(listData.get(position).get("ssgsname").toString());

        TextView sl=(TextView) ViewHolder.get(convertView, R.id.sl);
        sl.setText(GlobFunction.formatSl(listData.get(position).get("sl")));

        TextView je=(TextView) ViewHolder.get(convertView, R.id.je);
        je.setText(GlobFunction.getMoneyFomat(listData.get(position).get("je")));

        TextView lr=(TextView) ViewHolder.get(convertView, R.id.lr);
        lr.setText(GlobFunction.getMoneyFomat(listData.get(position).get("lr")));
        // The money text is set first and the mask after it, so with cbjm true lr always ends as
        // "***", even on a recycled view that showed an amount.
        if(cbjm){
            lr.setText("***");
        }


        final LinearLayout Header=(LinearLayout) ViewHolder.get(convertView, R.id.header);
        final LinearLayout Footer=(LinearLayout) ViewHolder.get(convertView, R.id.footer);
        final ListView detail_list=(ListView)ViewHolder.get(convertView, R.id.detail_list);
        final ImageView allowImage=(ImageView) ViewHolder.get(convertView, R.id.allowImage);
        // "ssgs" must be non-null in every row. It is captured together with the row map so that a
        // later tap requests this row's detail.
        final String ssgs=listData.get(position).get("ssgs").toString();

        // Set again on every getView, so a recycled view's header acts on its current row.
        Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detail_list.getVisibility()==View.VISIBLE) {
                    detail_list.setVisibility(View.GONE);
                    listData.get(position).put("isopen",false);
                    MyAnimationUtil.rotate(v.getContext(),allowImage,270);
                    allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
                }
                else {
                    // Opening does not show the nested list here; only a successful reply makes it
                    // visible, so a failed request leaves the row flagged open with its list still
                    // hidden.
                    listData.get(position).put("isopen",true);
                    MyAnimationUtil.rotate(v.getContext(),allowImage,-270);
                    allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);

                   // Passing the row map lets the reply store its adapter under "detail", where
                   // later binds of this row read it back.
                   getDetailData(v,ssgs,detail_list,listData.get(position));
                }
            }
        });

        // The footer mirrors the header, so the row can be collapsed or reopened from either end.
        Footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detail_list.getVisibility()==View.VISIBLE) {
                    detail_list.setVisibility(View.GONE);
                    listData.get(position).put("isopen",false);
                    MyAnimationUtil.rotate(v.getContext(),allowImage,270);
                    allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
                }
                else {
                    listData.get(position).put("isopen",true);
                    MyAnimationUtil.rotate(v.getContext(),allowImage,-270);
                    allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);

                    getDetailData(v,ssgs,detail_list,listData.get(position));
                }
            }
        });

        // Runs after the listeners so a recycled view shows this row's saved state: its own nested
        // list, kept in its map by getDetailData, shown only once that reply has come. The cast
        // unboxes, so "isopen" must hold a Boolean.
        detail_list.setAdapter((ListAdapter) listData.get(position).get("detail"));
        // Resized after every adapter swap, so the nested list's height matches the rows of the
        // row this view now shows.
        GlobFunction.setListViewHeightBasedOnChildren(detail_list);
        // Both conditions are needed. After a failed first fetch, "isopen" is true but "detail" is
        // null, so the row draws closed, with the closed arrow.
        if(( Boolean)listData.get(position).get("isopen")==true && listData.get(position).get("detail")!=null) {
            detail_list.setVisibility(View.VISIBLE);
            allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);
        }
        else {
            detail_list.setVisibility(View.GONE);
            allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
        }
        return convertView;
    }


    /**
     * Posts ssgs and the date range. On success it replaces the nested list's adapter with the
     * returned rows and keeps that adapter in the row's map.
     */
    public void getDetailData(final View v, final String ssgs,final ListView detailListView,final Map<String, Object> row){
        MyHttpCallBack myHttpCallBack=new MyHttpCallBack();
        RequestParams params=new RequestParams();
        params.addBodyParameter("ssgs",ssgs);
        params.addBodyParameter("fsrqq",fsrqq);
        params.addBodyParameter("fsrqz",fsrqz);


        // pgShow here is paired with pgHide in both the success and the failure callbacks.
        myHttpCallBack.onStartFunction= new IonStart() {
            @Override
            public void onStart() {
                GlobFunction.pgShow(v.getContext(),"请稍候，系统处理中");
            }
        };
        myHttpCallBack.onSuccessFunction=new IonSuccess() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                GlobFunction.pgHide();

                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result.toString());
                    // A reply flagged as an error shows its message for 2000 ms and leaves the
                    // nested list and "detail" as they were.
                    if(JsonUtil.isError(json)){
                        GlobFunction.autoShow(v.getContext(), JsonUtil.getMessage(json), 2000L);
                    }
                    else {
                        JSONArray Children = json.getJSONArray("rows");
                        List<Map<String, Object>> detailList=new ArrayList<Map<String, Object>>();
                        // Each reply object maps col0 to col5, in order, onto ywydm, ywyname,
                        // userpic, sl, je and lr, the keys the nested adapter reads. An empty
                        // "rows" array gives an adapter with no rows, which is still shown.
                        for (int i = 0; i < Children.length(); i++) {
                            Map<String, Object> map=new HashMap<String, Object>();
                            map.put("ywydm",((JSONObject)Children.get(i)).get("col0"));
                            map.put("ywyname",((JSONObject)Children.get(i)).get("col1"));
                            map.put("userpic",((JSONObject)Children.get(i)).get("col2"));
                            map.put("sl", ((JSONObject) Children.get(i)).get("col3"));
                            map.put("je",((JSONObject)Children.get(i)).get("col4"));
                            map.put("lr",((JSONObject)Children.get(i)).get("col5"));
                            detailList.add(map);
                        }
                        // cbjm is passed on, so the nested lr column is masked exactly when this
                        // level's lr is.
                        ReportJrzbDetailListAdapter adapter = new ReportJrzbDetailListAdapter(v.getContext(), detailList,cbjm);
                        detailListView.setAdapter(adapter);
                        // Kept in the row map because getView sets the nested adapter from
                        // "detail", which restores it after scrolling without a new request.
                        row.put("detail",adapter);
                        GlobFunction.setListViewHeightBasedOnChildren(detailListView);
                        detailListView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse failure is logged and shown, and the nested list stays hidden.
                    Log.i("0", "转化为json出错!");
                    GlobFunction.autoShow(v.getContext(), "转化为json出错!", 2000L);
                }
            }
        };
        // A network failure only ends the progress display. The list stays hidden until the next
        // bind, when getView shows any earlier "detail", because "isopen" is still true.
        myHttpCallBack.onFailureFunction=new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
            }
        };

        MyHttp.post("/report/reportMySell_JrzbDetail.action",params,myHttpCallBack);
    }
}
