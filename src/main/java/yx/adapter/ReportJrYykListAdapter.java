/*
 * Lists per-ssgs rows that each expand on a tap into eight money figures, fetched from the server
 * for the fsrqq–fsrqz range. The constructor seeds "isopen" as false and sorts the caller's list.
 * getView binds the row's texts, wires click listeners tied to this position, then restores the
 * open state. Opening calls getDetailData, which posts ssgs and the range and, on a good reply,
 * writes the "vo" amounts into the eight TextViews it was given. A row's state lives only in its
 * map's "isopen" flag, so the state survives view recycling, while the figures are fetched again.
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
import yx.x6manage.R;

public class ReportJrYykListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> listData;
    /**
     * These range bounds are fixed at construction and sent with every detail request.
     */
    private String fsrqq="";
    private String fsrqz="";
    public ReportJrYykListAdapter(Context context, List<Map<String, Object>> list,String fsrqq,String fsrqz)
    {
        this.mInflater = LayoutInflater.from(context);
        this.listData=list;
        this.fsrqq=fsrqq;
        this.fsrqz=fsrqz;
        // Every row needs "isopen" before getView runs, because getView unboxes it with a cast and
        // a missing value would throw.
        JsonUtil.addProperty(this.listData,"isopen",false);
        // Sorts the caller's list in place, once, so the positions that the listeners capture
        // refer to this order.
        Collections.sort(this.listData, new StringMapComparator("ssgs", "asc"));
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
            convertView = mInflater.inflate(R.layout.report_jryyk_list_item, null);
        }
        TextView ssgsname=(TextView) ViewHolder.get(convertView, R.id.ssgsname);
        ssgsname.setText(listData.get(position).get("ssgsname").toString());

        TextView je=(TextView) ViewHolder.get(convertView, R.id.je);
        je.setText(GlobFunction.getMoneyFomat(listData.get(position).get("je")));

        final TextView zrye=(TextView) ViewHolder.get(convertView, R.id.zrye);
        final TextView xjje=(TextView) ViewHolder.get(convertView, R.id.xjje);
        final TextView skje=(TextView) ViewHolder.get(convertView, R.id.skje);
        final TextView djqje=(TextView) ViewHolder.get(convertView, R.id.djqje);
        final TextView mdzc=(TextView) ViewHolder.get(convertView, R.id.mdzc);
        final TextView yhdk=(TextView) ViewHolder.get(convertView, R.id.yhdk);
        final TextView jyys=(TextView) ViewHolder.get(convertView, R.id.jyys);
        final TextView jrye=(TextView) ViewHolder.get(convertView, R.id.jrye);

        // Read on each bind and captured by the listeners, so a tap sends the ssgs of the row this
        // view currently shows.
        final String ssgs=listData.get(position).get("ssgs").toString();

        final LinearLayout Header=(LinearLayout) ViewHolder.get(convertView, R.id.header);
        final ImageView allowImage=(ImageView) ViewHolder.get(convertView, R.id.allowImage);
        final LinearLayout detail=(LinearLayout) ViewHolder.get(convertView, R.id.detail);
        // The listeners are set again on every bind and replace the previous ones, so their
        // captured position and TextViews always belong to the row being shown.
        Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the detail. An open detail closes and the arrow rotates by 270. A closed
                // one opens, the arrow rotates by -270, the row is flagged open and its figures
                // are requested, so each opening fetches fresh data.
                if(detail.getVisibility()==View.VISIBLE) {
                    detail.setVisibility(View.GONE);
                    listData.get(position).put("isopen",false);
                    MyAnimationUtil.rotate(v.getContext(),allowImage,270);
                    allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
                }
                else {
                    detail.setVisibility(View.VISIBLE);
                    listData.get(position).put("isopen",true);
                    MyAnimationUtil.rotate(v.getContext(),allowImage,-270);
                    allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);

                    getDetailData(v,ssgs,zrye,xjje,skje,djqje,mdzc,yhdk,jyys,jrye);
                }
            }
        });

        // A tap on the open detail area only closes it, so the area works as a second close
        // control.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detail.getVisibility()==View.VISIBLE) {
                    detail.setVisibility(View.GONE);
                    listData.get(position).put("isopen",false);
                    MyAnimationUtil.rotate(v.getContext(),allowImage,270);
                    allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
                }
            }
        });

        // Runs after the listeners so a recycled view takes this row's saved state, not the last
        // row's, and an open row reloads its own figures. The cast unboxes, so "isopen" must hold
        // a Boolean.
        if(( Boolean)listData.get(position).get("isopen")==true) {
            detail.setVisibility(View.VISIBLE);
            allowImage.setBackgroundResource(R.mipmap.btn_jiantou_n);
            getDetailData(convertView,ssgs,zrye,xjje,skje,djqje,mdzc,yhdk,jyys,jrye);
        }
        else {
            detail.setVisibility(View.GONE);
            allowImage.setBackgroundResource(R.mipmap.btn_jiantou_h);
        }
        return convertView;
    }


    /**
     * Posts ssgs, fsrqq and fsrqz and fills the eight given TextViews from the reply's "vo"
     * object; v only supplies the context for the progress and message calls. It returns nothing
     * and changes no row state, so it can run again on every open or rebind.
     */
    public void getDetailData(final View v, final String ssgs,final TextView zrye,final TextView xjje,final TextView skje,final TextView djqje,
                              final TextView mdzc,final TextView yhdk,final TextView jyys,final TextView jrye){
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
                    // A reply flagged by JsonUtil.isError shows its message for 2000 ms and leaves
                    // the figures unchanged.
                    if(JsonUtil.isError(json)){
                        GlobFunction.autoShow(v.getContext(), JsonUtil.getMessage(json), 2000L);
                    }
                    else {

                        json=json.getJSONObject("vo");

                        // Each json.get throws JSONException when its key is absent, so fields set
                        // before a missing key keep their new values. For example, with no "mdzc",
                        // zrye through djqje update, while mdzc, yhdk, jyys and jrye keep their
                        // old text.
                        zrye.setText(GlobFunction.getMoneyFomat(json.get("zrye")));
                        xjje.setText(GlobFunction.getMoneyFomat(json.get("xjje")));
                        skje.setText(GlobFunction.getMoneyFomat(json.get("skje")));
                        djqje.setText(GlobFunction.getMoneyFomat(json.get("djqje")));
                        mdzc.setText(GlobFunction.getMoneyFomat(json.get("mdzc")));
                        yhdk.setText(GlobFunction.getMoneyFomat(json.get("yhdk")));
                        jyys.setText(GlobFunction.getMoneyFomat(json.get("jyys")));
                        jrye.setText(GlobFunction.getMoneyFomat(json.get("jrye")));


                    }
                } catch (JSONException e) {
                    // Parse errors and missing keys only reach the log; unlike the error-flag
                    // branch, the user gets no message.
                    Log.i("0", "转化为json出错!");
                }
            }
        };
        myHttpCallBack.onFailureFunction=new IonFailure() {
            @Override
            public void onFailure(HttpException error, String msg) {
                GlobFunction.pgHide();
            }
        };
        MyHttp.post("/report/reportMySell_JrYjkDetail.action",params,myHttpCallBack);
    }
}
