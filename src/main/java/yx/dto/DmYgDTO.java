/*
 * An employee record used as the app user through IAppUser, carrying identity, company, photo,
 * post, phone and cost permission. Only ssgs and userpic have setters here; every other field is
 * read-only through this class.
 */
package yx.dto;

import yx.util.IAppUser;

/**
 * 员工（业务员）
 */
public class DmYgDTO implements IAppUser {
    private Long id;
    private String name;
    private String gsdm;
    private String ssgs;
    private Long ssgsid;
    private String ssgsname;
    private String userpic;
    private String gw;
    private String phone;
    private Integer cbqx;//成本权限 0 可看成本利润

    public Long getId() { return id; }
    public String getName() { return name; }
    public String getGsdm() { return gsdm; }
    public String getSsgs() { return ssgs; }
    public void setSsgs(String ssgs) { this.ssgs = ssgs; }
    public Long getSsgsid() { return ssgsid; }
    public String getSsgsname() { return ssgsname; }
    public String getUserpic() { return userpic; }
    public void setUserpic(String userpic) { this.userpic = userpic; }
    public String getGw() { return gw; }
    public String getPhone() { return phone; }
    public Integer getCbqx() { return cbqx; }
}
