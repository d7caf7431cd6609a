/*
 * Declares getters for a user's id, name, phone, picture and other profile fields, with setters
 * only for ssgs and userpic.
 */
package yx.util;

public interface IAppUser {

    String getSsgs();

    void setSsgs(String ssgs);

    public Long getSsgsid();


    public Long getId();


    public String getName();


    public String getUserpic();

    public void setUserpic(String userpic);


    public String getGw();


    public String getGsdm();


    public String getSsgsname();


    public String getPhone();



}
