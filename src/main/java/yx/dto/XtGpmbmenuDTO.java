/*
 * One permission entry: a function id plus view and cost-hiding flags, all read-only.
 */
package yx.dto;

/**
 * 权限：qxid 功能，pc 可查看，pcb 成本加密
 */
public class XtGpmbmenuDTO {
    private String qxid;
    private int pc;
    private int pcb;

    public String getQxid() { return qxid; }
    public int getPc() { return pc; }
    public int getPcb() { return pcb; }
}
