package yx.LocalDataBase;

/**
 * 按类型存储的列表对象，DataBaseUtil 通过 DbUtils 按列 type 存取
 */
public class ListKeyValue {
	private int id;
	private String type;
}
