/*
 * Caches feed entries in a local SQLite table and reads them back in pages. batchCeUserFeed writes
 * a list inside one transaction and deletes any row with the same feed_id before each insert, so a
 * repeated feed replaces the old row instead of duplicating it. Feed content is stored as JSON
 * text, and the comment as serialised CommentInfo JSON. getCeUserFeeds pages backwards by feed_id,
 * returning at most PAGE_SIZE rows in descending order and optionally filtered by feed_type.
 * Passing the lowest feed_id already shown fetches the next older page. Both methods use database
 * type 3 of SdkDBUtils.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CeFeedInfoColumn;
import cn.com.sollelor.obbetia.result.CommentInfo;
import cn.com.sollelor.obbetia.result.FeedInfo;
import cn.com.sollelor.obbetia.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动态数据库操作
 */
public class CeUserFeedUtils  {
	
	//单次获取的动态条数
	private static final int PAGE_SIZE=40;
	
	/**
	 * 批量加入操作
	 */
	private static final String BATCH_CEUSERFEED_SQL="insert into "+CeFeedInfoColumn.getTableName()+"(feed_id,feed_type,feed_content,user_id,nickname,avatar,add_time,comment_info_json)values(?,?,?,?,?,?,?,?)";
	
	/**
	 * Run with the same feed_id just before each insert, which gives replace-by-id behaviour.
	 */
	private static final String DELETE_CEUSERFEED_SQL="delete from "+CeFeedInfoColumn.getTableName()+" where feed_id=?";
	/**
	 * Selects the database SdkDBUtils hands out; every read and write in this class uses this same
	 * value.
	 */
	private static final int sdk_db_type_3=3;
	
	/**
	 * The four query variants cover both filters, with or without feed_type and with or without a
	 * feed_id upper bound; the caller appends "limit 0,PAGE_SIZE" to each.
	 */
	private static final String GET_CEUSERFEED_SQL="select * from "+CeFeedInfoColumn.getTableName()+" where feed_type=? and feed_id<? order by feed_id desc ";
	
	private static final String GET_CEUSERFEED_SQL_1="select * from "+CeFeedInfoColumn.getTableName()+" where feed_type=? order by feed_id desc ";
	
	private static final String GET_ALL_CEUSERFEED_SQL="select * from "+CeFeedInfoColumn.getTableName()+" where feed_id<? order by feed_id desc ";
	
	private static final String GET_ALL_CEUSERFEED_SQL_1="select * from "+CeFeedInfoColumn.getTableName()+" order by feed_id desc ";

	/**
	 * 批量加入操作
	 * @param fis
	 */
	public static void batchCeUserFeed(List<FeedInfo> fis){
		if(null!=fis&&fis.size()>0){
			
			SQLiteDatabase db=SdkDBUtils.getInstance().getDatabase(sdk_db_type_3);
			db.beginTransaction();
			for(int i=0;i<fis.size();i++){
				
				// A failing row is caught inside the loop and only printed, so the transaction is
				// still marked successful and the other rows commit.
				try{
					FeedInfo fi=fis.get(i);					
					Object[] bindArgs1=new Object[]{fi.getFeed_id()};
					db.execSQL(DELETE_CEUSERFEED_SQL, bindArgs1);
					
					
					CommentInfo ci=fi.getComment_info();
					// Without a CommentInfo, an empty JSON object is stored so the column is never
					// null.
					String comment_json="{}";
					if(null!=ci){
						comment_json=JsonUtils.toJson(ci);						
					}
					
					JSONObject jObject=fi.getFeed_content();
					// Null content is stored as empty text, and getCeUserFeeds skips rows with
					// empty content.
					String s=jObject==null?"":jObject.toString();
					

					Object[] bindArgs=new Object[]{fi.getFeed_id(), fi.getFeed_type(),s,fi.getUser_id()
							 ,fi.getNickname(), fi.getAvatar(), fi.getAdd_time(),comment_json};
					db.execSQL(BATCH_CEUSERFEED_SQL, bindArgs);
				}catch(Exception e){
					e.printStackTrace();
				}							
			}
			
			// setTransactionSuccessful must come before endTransaction, otherwise the whole batch
			// rolls back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	

	/**
	 * 
	 * @param feed_type    种类，大于0时按种类筛选，否则获取全部
	 * @param feed_id  传0表示第一次请求，
	 * @return
	 */
	public static List<FeedInfo> getCeUserFeeds(int feed_type,int feed_id){
		List<FeedInfo> fis=new ArrayList<FeedInfo>();
		Cursor cursor=null;
		try{
			
			// For example, feed_type 2 with feed_id 0 runs the filtered first-page query.
			// feed_type 0 with feed_id 150 returns up to 40 rows of any type whose feed_id is
			// below 150.
			if(feed_type>0){
				if(feed_id>0){
					String[] selectionArgs=new String[]{String.valueOf(feed_type),String.valueOf(feed_id)};
					cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_CEUSERFEED_SQL+" limit 0,"+PAGE_SIZE, selectionArgs);

				}else {
					String[] selectionArgs=new String[]{String.valueOf(feed_type)};
					cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_CEUSERFEED_SQL_1+" limit 0,"+PAGE_SIZE, selectionArgs);
				
				}
			}else{
				if(feed_id>0){
					String[] selectionArgs=new String[]{String.valueOf(feed_id)};
					cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_ALL_CEUSERFEED_SQL+" limit 0,"+PAGE_SIZE, selectionArgs);

				}else{
					String[] selectionArgs=new String[]{};
					cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_ALL_CEUSERFEED_SQL_1+" limit 0,"+PAGE_SIZE, selectionArgs);

				}
			}

 						
			if(null!=cursor&& cursor.moveToFirst()){
				do{
					FeedInfo fi=new FeedInfo();
					fi.setFeed_id(cursor.getInt(cursor.getColumnIndex("feed_id")));
					fi.setFeed_type(cursor.getInt(cursor.getColumnIndex("feed_type")));
					String feed_content=cursor.getString(cursor.getColumnIndex("feed_content"));
					// 内容为空的行跳过，不影响其后的行
					if(null==feed_content||feed_content.length()==0){
						// Inside a do-while, continue jumps to the moveToNext condition, so the
						// cursor advances. A skipped row still counts toward the 40-row limit, so
						// a page can hold fewer than PAGE_SIZE entries.
						continue;
					}
					// Invalid JSON throws here, and the catch below ends the read. Rows already
					// added are returned and all later rows are dropped.
					fi.setFeed_content(new JSONObject(feed_content));
					fi.setUser_id(cursor.getLong(cursor.getColumnIndex("user_id")));
					fi.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
					fi.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
					fi.setAdd_time(cursor.getString(cursor.getColumnIndex("add_time")));
					
					String comment_info_json=cursor.getString(cursor.getColumnIndex("comment_info_json"));
					
					// Turns the stored JSON, "{}" when no comment was saved, back into a
					// CommentInfo.
					CommentInfo commentInfo=JsonUtils.getResult(comment_info_json, CommentInfo.class);
					
					fi.setComment_info(commentInfo);
					
					fis.add(fi);					
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Closing happens in finally, so the cursor is released even when parsing fails
			// partway.
			if(null!=cursor)cursor.close();
			
		}
		return fis;
	}
	
	
}
