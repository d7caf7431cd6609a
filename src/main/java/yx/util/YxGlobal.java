/*
 * Static access point to the one app object held in thisApp. The permission list, the
 * message-handler map and the current user all live on that object, and every method here reads or
 * writes it directly. thisApp must therefore be assigned, and its user set, before any method is
 * called. The storage directories and the number-format settings are plain static values held
 * beside it.
 */
package yx.util;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import yx.control.YxApp;
import yx.dto.XtGpmbmenuDTO;
import yx.mi.DoMiMessage;

public class YxGlobal {
	public static YxApp thisApp = null;
    public static String aliyunpath_userpic = "http://oss.example/userpic/";
    public static String aliyunpath_msg = "http://oss.example/msg/";
    public static String aliyunpath_ygpic = "http://oss.example/ygpic/";
    /**
     * These three directory strings are built once, when the class loads, from the external
     * storage path at that moment; they do not follow later changes to that path.
     */
    public static String cacheDir= GlobFunction.getAppExternalStorageDirectory()+"/cache";//图片缓存目录
    public static String downDir=GlobFunction.getAppExternalStorageDirectory()+"/down";//下载目录
    public static String yuyingDir=GlobFunction.getAppExternalStorageDirectory()+"/yuying";//语音缓存
    public static int formatsl=0;
    public static int formatje=2;
    public static String jeFlag="¥";
    public static String slFlag="个";

    public static void setQxList(List<XtGpmbmenuDTO> qxList ){
        thisApp.qxList =qxList;
    }

    /**
     * Walks qxList for entries whose qxid equals id and returns true at the first one whose pc
     * flag is 1 (for qxflag "pc") or whose pcb flag is 1 (for "pcb"). Any other qxflag, an empty
     * list or an id that is not present gives false. If an id appears more than once, the walk
     * keeps going until one entry grants it.
     */
    public static boolean haveQx(String id,String qxflag){
        boolean blextis=false;
        for(XtGpmbmenuDTO dto:thisApp.qxList) {
            if (dto.getQxid().equals(id)) {
                if (qxflag.equals("pc") && dto.getPc() == 1) {
                    blextis=true;
                    break;
                }
                if (qxflag.equals("pcb") && dto.getPcb() == 1) {
                    blextis = true;
                    break;
                }
            }
        }
        return blextis;
    }
    /**
     * One push tag is added for each of the three report permissions held with the pc flag. For
     * example, if only bb_jxc_cgyc is granted, the result is {"CGJJ"}; with none granted it is an
     * empty set.
     */
    public static Set<String> getQxJpushTag(){
        Set<String> qxtag=new HashSet<>();
        if(haveQx("bb_jxc_ckyc","pc"))
            qxtag.add("XJXC");
        if(haveQx("bb_jxc_cgyc","pc"))
            qxtag.add("CGJJ");
        if(haveQx("bb_jxc_lsyc","pc"))
            qxtag.add("LSXJ");
        return qxtag;
    }
    public static Map<String,DoMiMessage>getDoMiMesssageMap(){
        return thisApp.doMiMesssageMap;
    }
    /**
     * At most one handler is kept per code, so registering again under the same code replaces the
     * earlier handler.
     */
    public static void registMiResponse(String code, DoMiMessage doMiMessage){
        if(thisApp.doMiMesssageMap.containsKey(code))
           thisApp.doMiMesssageMap.remove(code);
        thisApp.doMiMesssageMap.put(code,doMiMessage);
    }

    /**
     * Nothing happens if no handler is registered under the code.
     */
    public static void unRegistMiResponse(String code){
        if(thisApp.doMiMesssageMap.containsKey(code))
            thisApp.doMiMesssageMap.remove(code);
    }
    public static String getGsdm() {
        return thisApp.user.getGsdm();
    }
	public static String getSsgs() {
		return thisApp.user.getSsgs();
	}
    public static void setSsgs(String ssgs) {
         thisApp.user.setSsgs(ssgs);
    }
	public static Long getId() {
		return  thisApp.user.getId();
	}
	public static String getName() {
		return  thisApp.user.getName();
	}
	public static String getSsgsname() {
		return  thisApp.user.getSsgsname();
	}
	public static String getUserpic() {
		return  thisApp.user.getUserpic();
	}
	public static void setUserpic(String userpic) {
		thisApp.user.setUserpic(userpic);
    }
	public static String getGw() {
		return  thisApp.user.getGw();
	}
	public static String getPhone() {
		return  thisApp.user.getPhone();
	}
    public static void setUser(IAppUser user){
        thisApp.user=user;
    }
    /**
     * The chat id is gsdm, userType and phone joined with no separator. DisplayPersonActivity
     * builds a peer's id in the same order, so the two must stay in step.
     */
    public static String getHxUser(){
        return getGsdm()+thisApp.userType+getPhone();
    }
}
