/*
 * Reads and writes level choices per language through SdkDBUtils, all against database type 3.
 * getLevelBanks loads a language's levels, marks the ones flagged level_choose=1 in the relation
 * table and adds a distinct-vocab count for each. Choices are written row by row, updating the
 * relation row if one exists and inserting it otherwise; setLevelIds does this for a comma list,
 * and deleteLevelIds clears every choice. getLevelIds, getLocalWords and getRWords turn chosen or
 * given level ids into comma-joined strings of ids or level names.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import android.database.Cursor;

import cn.com.sollelor.obbetia.bean.LevelBank;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CeLangLevelColumn;
import cn.com.sollelor.obbetia.db.extend.CeLangLevelRelationColumn;
import cn.com.sollelor.obbetia.db.extend.CeVocabMeaningLevelColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CeLangLevelUtils {
	
	
	private static final String GET_LEVELBANK_SQL = "select * from "+CeLangLevelColumn.getTableName()+" where lang_id=? order by id asc";
	
	/**
	 * The relation table's language column is land_id, so every relation query and write binds
	 * lang_id to land_id.
	 */
	private static final String GET_SELECTED_LEVEL_SQL = "select * from "+CeLangLevelRelationColumn.getTableName()+" where land_id=? and level_choose=1";
	
	private static final String GET_LEVEL_COUNT_SQL = "select count(distinct(meaning_id)) as num from "+CeVocabMeaningLevelColumn.getTableName()+" where level_id=? ";
	
	private static final String GET_VOCAB_COUNT_SQL = "select count(distinct(vocab_id)) as num from "+CeVocabMeaningLevelColumn.getTableName()+" where level_id=? ";
	
	private static final String SEARCH_CELANDLEVELRELATION_SQL = "select count(*) as num from "+CeLangLevelRelationColumn.getTableName()+" where land_id=? and level_id=?";
	
	private static final String INSERT_CELANDLEVELRELATION_SQL = "insert into "+CeLangLevelRelationColumn.getTableName()+"(land_id,level_id,level_choose)values(?,?,?)";
	
	private static final String UPDATE_CELANDLEVELRELATION_SQL = "update "+CeLangLevelRelationColumn.getTableName()+" set level_choose=? where land_id=? and level_id=?";
	
	/**
	 * No language filter: it returns chosen rows across all languages.
	 */
	private static final String GET_CHOSE_LEVELIDS_SQL = "select * from "+CeLangLevelRelationColumn.getTableName()+" where level_choose=1";
	private static final String GET_LANG_LEVEL_SQL = "select * from "+CeLangLevelColumn.getTableName();
	private static final String DELETE_LEVELIDS_SQL = "update "+CeLangLevelRelationColumn.getTableName()+" set level_choose=0 where level_choose=1";
	
	
	
	// database type passed to SdkDBUtils for all queries in this class
	private static final int sdk_db_type_3=3;
	
	/**
	 * Returns one LevelBank per level of the language, ordered by id ascending; query failures are
	 * printed and give an empty or partial list rather than an exception.
	 */
	public static List<LevelBank> getLevelBanks(int lang_id){
		List<LevelBank> lbs = new ArrayList<LevelBank>();
		Cursor cursor=null;;
		try{
		String[] selectionArgs = new String[]{String.valueOf(lang_id)};
		cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_LEVELBANK_SQL, selectionArgs);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				do{
					LevelBank lb = new LevelBank();
		        	lb.level_id=cursor.getInt(cursor.getColumnIndex("id"));
		        	lb.lang_id=cursor.getInt(cursor.getColumnIndex("lang_id"));
		        	lb.level_name=cursor.getString(cursor.getColumnIndex("level_name"));
		        	lb.description=cursor.getString(cursor.getColumnIndex("description"));
		        	lb.add_time=cursor.getString(cursor.getColumnIndex("add_time"));
		        	lbs.add(lb);
				}while(cursor.moveToNext());
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();cursor=null;
			}
		}
		// Second pass reuses the cursor variable; the first finally has already closed it.
		List<Integer> lls = new ArrayList<Integer>();
		try{
		String[] selectionArgs = new String[]{String.valueOf(lang_id)};
		cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_SELECTED_LEVEL_SQL, selectionArgs);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				do{
					int level_id=cursor.getInt(cursor.getColumnIndex("level_id"));
					lls.add(level_id);
				}while(cursor.moveToNext());
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){cursor.close();}
		}
		// Each selected level_id marks at most one bank, the first with that id; selected ids with
		// no matching level are ignored.
		for(int i=0;i<lls.size();i++){
			int level_id = lls.get(i);
			for(int j=0;j<lbs.size();j++){
				LevelBank lb = lbs.get(j);
				if(lb.level_id==level_id){
					lb.isChoose=true;
					break;
				}
			}
		}
		// One count query per level, so a language with 20 levels issues 20 further queries after
		// the two above.
		for(int i=0;i<lbs.size();i++){
			LevelBank lb =lbs.get(i);
			lb.level_count=getLevelCount(lb.level_id);
		}
		return lbs;
	}
	
	/**
	 * Counts distinct vocab_id values tied to the level, not meanings; returns 0 when the query
	 * fails or yields no row.
	 */
	private static int getLevelCount(int level_id){
		int count=0;
		Cursor cursor=null;
		try{
		String[] selectionArgs = new String[]{String.valueOf(level_id)};
		cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_VOCAB_COUNT_SQL, selectionArgs);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				count=cursor.getInt(cursor.getColumnIndex("num"));
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
		}


	/**
	 * Returns at once; the write runs on a new thread, so a read right after the call may not see
	 * it yet.
	 */
	public static void updateCeLandLevelRelation(final int lang_id, final int level_id, final boolean isChoose) {
		new Thread(){
			@Override
			public void run() {
		// The class lock keeps the exists-check and the following write of one call from
		// interleaving with another call of this method.
		synchronized(CeLangLevelUtils.class){
		if(isExistCeLandLevelRelation(lang_id, level_id)){
			// Update binds the flag first to match "set level_choose=? where land_id=? and
			// level_id=?", while the insert below binds it last.
			Object[] bindArgs = new Object[]{isChoose?1:0,lang_id,level_id};
			SdkDBUtils.getInstance().execSQL(sdk_db_type_3, UPDATE_CELANDLEVELRELATION_SQL, bindArgs);
		}else{
			Object[] bindArgs = new Object[]{lang_id,level_id,isChoose?1:0};
			SdkDBUtils.getInstance().execSQL(sdk_db_type_3, INSERT_CELANDLEVELRELATION_SQL, bindArgs);
		}
		}
			}
		}.start();
		}
	
	/**
	 * True only when a row with this land_id and level_id exists; query errors fall through to
	 * false, which leads callers to insert.
	 */
	private static boolean isExistCeLandLevelRelation(int lang_id,int level_id){
		Cursor cursor=null;
		boolean isExist=false;
		try{
			String[] selectionArgs = new String[]{String.valueOf(lang_id),String.valueOf(level_id)};
			cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, SEARCH_CELANDLEVELRELATION_SQL, selectionArgs);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					if(cursor.getInt(cursor.getColumnIndex("num"))>0){
						isExist=true;
					}else{
						isExist=false;
					}
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		return isExist;
	}


	/**
	 * Builds the chosen ids as a comma list, e.g. chosen rows for levels 2 and 7 give "2,7"; no
	 * chosen rows give "".
	 */
	public static String getLevelIds() {
		StringBuffer ids = new StringBuffer();
		Cursor cursor=null;
		try{
			String[] selectionArgs = new String[]{};
			cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_CHOSE_LEVELIDS_SQL, selectionArgs);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					do{
						int level_id=cursor.getInt(cursor.getColumnIndex("level_id"));
						ids.append(level_id).append(",");
					}while(cursor.moveToNext());
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
			// Drops the trailing comma appended after the last id.
			if(ids.length()>0){
				ids.deleteCharAt(ids.length()-1);
			}
		return ids.toString();
	}
	/**
	 * Marks each listed level as chosen without clearing others, so callers wanting a replacement
	 * call deleteLevelIds first; null or empty input does nothing.
	 */
	public static void setLevelIds(String levelIds){
		if(levelIds!=null&&levelIds.length()>0){
			// The level-to-language map supplies the land_id for each id, since the input carries
			// only level ids.
			Map<Integer,Integer> map = getLevelMap();
			String[] level_ids=levelIds.split(",");
			for(int i=0;i<level_ids.length;i++){
				String level_idstr=level_ids[i];
				int level_id=0;
				int lang_id=0;
				try{
					// Entries that are not integers, such as "x" in "3,x,5", are skipped.
					level_id=Integer.parseInt(level_idstr);
				}catch(Exception e){continue;}
				try{
					// A level missing from the map makes unboxing the null throw; it is caught and
					// lang_id stays 0, so the row is written with land_id 0.
					lang_id=map.get(level_id);
				}catch(Exception e){}
				if(isExistCeLandLevelRelation(lang_id, level_id)){
					Object[] bindArgs = new Object[]{1,lang_id,level_id};
					SdkDBUtils.getInstance().execSQL(sdk_db_type_3, UPDATE_CELANDLEVELRELATION_SQL, bindArgs);
				}else{
					Object[] bindArgs = new Object[]{lang_id,level_id,1};
					SdkDBUtils.getInstance().execSQL(sdk_db_type_3, INSERT_CELANDLEVELRELATION_SQL, bindArgs);
				}
			}
		}
	}
	/**
	 * Maps every level id to its lang_id from the whole level table.
	 */
	private static Map<Integer,Integer> getLevelMap() {
		Map<Integer,Integer> map = new HashMap<Integer, Integer>();
		Cursor cursor=null;
		try{
			String[] selectionArgs = new String[]{};
			cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_LANG_LEVEL_SQL, selectionArgs);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					do{
						int level_id=cursor.getInt(cursor.getColumnIndex("id"));
						int lang_id=cursor.getInt(cursor.getColumnIndex("lang_id"));
						map.put(level_id, lang_id);
					}while(cursor.moveToNext());
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		return map;
	}


	/**
	 * Unsets every chosen row in the relation table for all languages; rows stay in place with
	 * level_choose=0.
	 */
	public static void deleteLevelIds() {
		Object[] bindArgs = new Object[]{};
		SdkDBUtils.getInstance().execSQL(sdk_db_type_3, DELETE_LEVELIDS_SQL, bindArgs);
		
	}


	/**
	 * Gives the names of chosen levels as a comma list, in the order the relation rows are
	 * returned; chosen ids with no level name are left out.
	 */
	public static String getLocalWords() {
		Map<Integer,String> map = getLevelNameMap();
		StringBuffer localWords = new StringBuffer();
		Cursor cursor=null;
		try{
			String[] selectionArgs = new String[]{};
			cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_CHOSE_LEVELIDS_SQL, selectionArgs);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					do{
						int level_id=cursor.getInt(cursor.getColumnIndex("level_id"));
						String level_name=map.get(level_id);
						if(level_name!=null){
						localWords.append(level_name).append(",");
						}
					}while(cursor.moveToNext());
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
			if(localWords.length()>0){
				localWords.deleteCharAt(localWords.length()-1);
			}
		return localWords.toString();
	}
	/**
	 * Maps every level id to its level_name; a null name in the table makes that id count as
	 * missing to callers.
	 */
	private static Map<Integer, String> getLevelNameMap() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		Cursor cursor=null;
		try{
			String[] selectionArgs = new String[]{};
			cursor=SdkDBUtils.getInstance().rawQuery(sdk_db_type_3, GET_LANG_LEVEL_SQL, selectionArgs);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					do{
						int level_id=cursor.getInt(cursor.getColumnIndex("id"));
						String level_name=cursor.getString(cursor.getColumnIndex("level_name"));
						map.put(level_id, level_name);
					}while(cursor.moveToNext());
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		return map;
	}


	/**
	 * Converts a comma list of level ids to their names, e.g. "3,x,5" with names A for 3 and B for
	 * 5 gives "A,B"; null or empty input gives "".
	 */
	public static String getRWords(String wgrIds) {
		if(wgrIds==null||wgrIds.length()==0){
			return "";
		}
		Map<Integer,String> map = getLevelNameMap();
		StringBuffer rWords = new StringBuffer();
		String[] tags=wgrIds.split("\\,");
	for(int i=0;i<tags.length;i++){
		int level_id=0;
		try{
			// A tag that fails to parse keeps level_id 0, so it yields a name only if a level with
			// id 0 exists.
			level_id=Integer.parseInt(tags[i]);
		}catch(Exception e){}
		String level_name = map.get(level_id);
		if(level_name!=null){
			rWords.append(level_name).append(",");
		}
	}
	// Removes the trailing comma; if no tag matched a name the result is "".
	if(rWords.length()>0){
		rWords.deleteCharAt(rWords.length()-1);
	}
		return rWords.toString();
	}


}
