/*
 * Stores single string values under a key as KeyValue rows, and lists of ListKeyValue rows grouped
 * by their type field, through an xUtils DbUtils handle. Every method catches DbException and only
 * prints it. Callers therefore see a failure as an empty string, a null list or no effect.
 */
package yx.LocalDataBase;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DataBaseUtil {
    //保存键值对象
	public static void saveKey(DbUtils db,String key,String value){
     	try {
				// Only the first row matching the key is reused, so repeated saves update that row
				// instead of adding another.
				// findAll gives null while the table does not exist yet.
				List<KeyValue> list= db.findAll(Selector.from(KeyValue.class).where("key","=",key));
				if(list!=null&&list.size()>0){
					KeyValue kv=list.get(0);
					kv.setKey(key);
					kv.setVale(value);
					db.saveOrUpdate(kv);
				}else{
					KeyValue kv=new KeyValue();
					kv.setKey(key);
					kv.setVale(value);
					db.save(kv);
				}
				
			} catch (DbException e) {
				e.printStackTrace();
			}
	}
     //获取键值
     public static String getKey(DbUtils db,String key){
    	 // Stays empty when no row matches or the query throws, so a missing key and a stored
    	 // empty value look the same to callers.
    	 String value="";
    	 try {
			List<KeyValue> list= db.findAll(Selector.from(KeyValue.class).where("key","=",key));
			if(list!=null&&list.size()>0){
				KeyValue kv=list.get(0);
				value=kv.getVale();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
    	 return value;
     }
      //获取存储的list对象
     public static List<ListKeyValue> getList(DbUtils db,String key){
    	 // Null if the query throws; otherwise every ListKeyValue whose type equals key.
    	 List<ListKeyValue> data=null;
    	 try {
			data=db.findAll(Selector.from(ListKeyValue.class).where("type","=",key));
		} catch (DbException e) {
			e.printStackTrace();
		}
    	 return data;
     }
    //保存list中的对象
     public static void saveList(DbUtils db,List<ListKeyValue> data){
    	 try {
			// Inserts the given rows; rows already stored under the same type are not removed
			// here.
			db.saveAll(data);
		} catch (DbException e) {
			e.printStackTrace();
		}
     }
     //清空所有表和数据库
     public static void clearAll(DbUtils db){
    	 try {
			// Both tables are dropped before the database itself; if one step throws, the steps
			// after it are skipped.
			db.dropTable(ListKeyValue.class);
			db.dropTable(KeyValue.class);
			db.dropDb();
		} catch (DbException e) {
			e.printStackTrace();
		}
     }
}
