/*
 * Turns a JSON document into one text block for printing. The block has a title, a header from
 * fsrq, khmc, ckmc and ckfs, and one two-line block per element of rows. It ends with totals from
 * sumsl and sumje, a footer with zdrmc and the current time, and finally printEnd.
 */
package yx.blueprint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.util.DateUtil;

public class PrintFomatUtil {

    /**
     * Three lines of asterisks that close each successfully built slip.
     */
    private static String printEnd = "*************************\n*************************\n*************************";

    /*打印出 批发出库单*/
    public static String printPfck(JSONObject vo){
        String str = "";
        try {
            String title = "           批发出库单          \n";

            String header = "";
            String fsrq = "日期："+vo.get("fsrq").toString();
            String khxx = "客户："+vo.get("khmc").toString();
            String ckxx = "仓库："+vo.get("ckmc").toString();
            String ckfs = "出库方式："+vo.get("ckfs").toString();
            header = header + fsrq +"\n"+ khxx+"\n" + ckxx + "\n" + ckfs + "\n"+ "  \n";

            String body = "";
            JSONArray list = vo.getJSONArray("rows");
            for(int i=0;i<list.length();i++){
                String temp = "商品："+((JSONObject)list.get(i)).get("qspmc")+"\n";
                String temp1 = "数量："+((JSONObject)list.get(i)).get("sl")+"  价格："+((JSONObject)list.get(i)).get("dj")+"  \n" +
                        "单台返利："+((JSONObject)list.get(i)).get("zkdj")+" 金额："+((JSONObject)list.get(i)).get("je")+"\n\n";
                body = body + temp + temp1;
            }

            String summer = "总数量："+vo.get("sumsl").toString()+"  总金额:"+vo.get("sumje").toString()+"\n";

            String footer = "发货人："+vo.get("zdrmc")+"\n"+"打印时间："+ DateUtil.getCurrentDateTimeString()+"\n";
            str = title + header+body+summer+footer+printEnd;

        } catch (JSONException e) {
            // A missing key makes get throw JSONException, and then the whole result is the empty
            // string rather than a partial slip.
            e.printStackTrace();
        }

        return str;
    }

}
