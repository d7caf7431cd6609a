/*
 * Looks up chat ids in a list of user maps and turns the matching entry into a display profile. An
 * id matches an entry when YxGlobal.getGsdm() joined with the entry's usertype and phone equals
 * it. getUser builds an EaseUser with name, initial letter and avatar URL, or returns null when
 * nothing matches; getX6name returns only the name and falls back to the id. setList must be
 * called before either lookup, because both iterate the list.
 */
package yx.provider;

import java.util.List;
import java.util.Map;

import yx.easeui.controller.EaseUI;
import yx.easeui.domain.EaseUser;
import yx.util.NetFileUtil;
import yx.util.PingYing;
import yx.util.YxGlobal;

public class MiUserProvider implements EaseUI.EaseUserProfileProvider {

    /**
     * Stays null until setList is called; getUser and getX6name iterate it directly.
     */
    private List<Map<String, Object>> list = null;

    public MiUserProvider() {
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public EaseUser getUser(String hxuser) {
        Map<String, Object> user = null;
        for (Map<String, Object> map : list) {
            // The key is built by plain concatenation, for example getGsdm() "A", usertype "1" and
            // phone "139" give "A1139"; the first matching entry wins.
            if ((YxGlobal.getGsdm() + map.get("usertype").toString() + map.get("phone").toString()).equals(hxuser)) {
                user = map;
                break;
            }
        }
        if (user == null)
            return null;
        else {
            // The initial letter comes from the first character of the name only, converted by
            // PingYing and upper-cased.
            String pym = PingYing.getPinYinHeadChar(user.get("name").toString().substring(0, 1)).toUpperCase();
            String userpic = "";
            if (user.get("userpic") == null) {
                userpic = "";
            } else {
                userpic = user.get("userpic").toString();
            }
            String usertype = user.get("usertype").toString();
            // Avatar stays null when userpic is missing or empty; usertype "0" picks the userpic
            // base path, any other type the ygpic path, each followed by getGsdm(), a slash and
            // the URL-encoded file name.
            String avatar = null;
            if (!userpic.equals("")) {
                if (usertype.equals("0"))
                    avatar = YxGlobal.aliyunpath_userpic + YxGlobal.getGsdm() + "/" + NetFileUtil.urlEncode(userpic);
                else
                    avatar = YxGlobal.aliyunpath_ygpic + YxGlobal.getGsdm() + "/" + NetFileUtil.urlEncode(userpic);
            }

            EaseUser easeUser = new EaseUser(hxuser);
            easeUser.setEid(hxuser);
            easeUser.setUsername(user.get("name").toString());
            easeUser.setNick(user.get("name").toString());
            easeUser.setInitialLetter(pym);
            easeUser.setAvatar(avatar);
            return easeUser;
        }
    }

    public String getX6name(String hxUser) {
        Map<String, Object> user = null;
        for (Map<String, Object> map : list) {
            if ((YxGlobal.getGsdm() + map.get("usertype").toString() + map.get("phone").toString()).equals(hxUser)) {
                user = map;
                break;
            }
        }
        // When no entry matches, the caller gets the raw id back instead of null.
        if (user != null)
            return user.get("name").toString();
        else
            return hxUser;
    }
}
