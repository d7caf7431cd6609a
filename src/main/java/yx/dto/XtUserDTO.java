package yx.dto;

/**
 * 系统用户（管理端登录用户），与员工字段相同
 */
public class XtUserDTO extends DmYgDTO {
}
