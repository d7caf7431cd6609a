/*
 * One stored key/value row; key can only be written here, while vale can be read and written.
 */
package yx.LocalDataBase;

/**
 * 键值对象，DataBaseUtil 通过 DbUtils 存取（表列 id、key、vale）
 */
public class KeyValue {
	private int id;
	private String key;
	private String vale;

	public void setKey(String key) {
		this.key = key;
	}
	public String getVale() {
		return vale;
	}
	public void setVale(String vale) {
		this.vale = vale;
	}
}
