/*
 * Fills a result object from a JSON response: a background, a verse, the user's own rank entry and
 * a list of top entries. fromJson copies the top-level keys and passes the verse object to
 * VerseNew.fromJson. It reads username, nickname, rank and score from rank_info, and turns each
 * element of rank_info.top5 into a new RankInfoNew appended to lstTop5. Absent keys leave field
 * defaults. Any exception is printed and ends parsing, keeping whatever was set before it.
 */
package cn.com.sollelor.obbetia.db.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlauntResultNew
{

	/**
	 * Starts at 1 and keeps that value unless the JSON carries res.
	 */
	public int res = 1;

	public String msg = "";

	
	public String username = "";

	public String background = "";

	public String nickname = "";

	public int score = 0;

	public int rank = 0;

	public VerseNew verse = new VerseNew();

	/**
	 * fromJson never clears this list, so parsing twice into one object appends the second top5
	 * after the first.
	 */
	public ArrayList<RankInfoNew> lstTop5 = new ArrayList<RankInfoNew>();
	
	public int getRes() {
		return res;
	}


	public String getBackground() {
		return background;
	}

	public VerseNew getVerse() {
		return verse;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by the caller show up here.
	 */
	public ArrayList<RankInfoNew> getTop5()
	{
		return lstTop5;
	}
	
	public void fromJson(JSONObject obj)
	{
		try {
			if (obj.has("res")) {
				res = obj.getInt("res");
			}
			if (obj.has("msg")) {
				msg = obj.getString("msg");
			}
			if (obj.has("background")) {
				background = obj.getString("background");
			}
			if (obj.has("verse")) {
				verse.fromJson(obj.getJSONObject("verse"));
			}
			if (obj.has("rank_info"))
			{
				JSONObject objRankInfo = obj.getJSONObject("rank_info");
				if (objRankInfo != null)
				{
					if (objRankInfo.has("username"))
					{
						username = objRankInfo.getString("username");
					}
					if (objRankInfo.has("nickname"))
					{
						nickname = objRankInfo.getString("nickname");
					}
					if (objRankInfo.has("rank"))
					{
						rank = objRankInfo.getInt("rank");
					}
					if (objRankInfo.has("score"))
					{
						score = objRankInfo.getInt("score");
					}
					// Unlike the keys above, top5 is read without a has check: if rank_info lacks
					// it, getJSONArray throws, the catch prints it, and the username, nickname,
					// rank and score already read stay set.
					JSONArray arrTop = objRankInfo.getJSONArray("top5");
					if (arrTop != null) {
						for (int i = 0; i < arrTop.length(); i++) {
							JSONObject objItem = arrTop.getJSONObject(i);
	
							RankInfoNew info = new RankInfoNew();
							info.fromJson(objItem);
	
							// If one element fails to parse as an object, entries added before it
							// stay in the list and the rest are skipped.
							lstTop5.add(info);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Inner, non-static class, so each instance needs an enclosing FlauntResultNew; fromJson
	 * creates them through this.
	 */
	public class RankInfoNew {
			
		public int user_id  = 0;   //ID

		public String username = "";

		public String nickname = "";

		public int sex = 1;

		public int rank = 0;

		public int score = 0;

		public String qq_weibo_name = "";

		public String  sina_weibo_name = ""; 

		public String avatar_big = "";

		public String avatar_middle = "";

		public String avatar_small = "";
		
		@Override
		public String toString()
		{
			// Always returns an empty string, so logging an entry prints nothing about it.
			return "";
		}
		
		/**
		 * Copies each key only when present; a present key holding the wrong type throws, and the
		 * keys after it keep their defaults.
		 */
		public void fromJson(JSONObject obj)
		{
			try {
				if (obj.has("user_id")) {
					user_id = obj.getInt("user_id");
				}
				if (obj.has("username")) {
					username = obj.getString("username");
				}
				if (obj.has("nickname")) {
					nickname = obj.getString("nickname");
				}
				if (obj.has("sex")) {
					sex = obj.getInt("sex");
				}
				if (obj.has("rank")) {
					rank = obj.getInt("rank");
				}
				if (obj.has("score")) {
					score = obj.getInt("score");
				}
				if (obj.has("qq_weibo_name")) {
					qq_weibo_name = obj.getString("qq_weibo_name");
				}
				if (obj.has("sina_weibo_name")) {
					sina_weibo_name = obj.getString("sina_weibo_name");
				}
				if (obj.has("avatar_big")) {
					avatar_big = obj.getString("avatar_big");
				}
				if (obj.has("avatar_middle")) {
					avatar_middle = obj.getString("avatar_middle");
				}
				if (obj.has("avatar_small")) {
					avatar_small = obj.getString("avatar_small");
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
	    }
	}

	public class VerseNew {
		
		/**
		 * Unlike the outer fields, these start as null, so toString prints "null" for a key the
		 * JSON lacked.
		 */
		public String verse_content;
		  
		public String verse_cn;
		
		public void fromJson(JSONObject obj)
		{
			try {
				if (obj.has("verse_content")) {
					verse_content = obj.getString("verse_content");
				}
				if (obj.has("verse_cn")) {
					verse_cn = obj.getString("verse_cn");
				}


			} catch (Exception e) {

				e.printStackTrace();
			}
	    }

		public String getVerse_content() {
			return verse_content;
		}


		public void setVerse_content(String verse_content) {
			this.verse_content = verse_content;
		}


		public String getVerse_cn() {
			return verse_cn;
		}


		public void setVerse_cn(String verse_cn) {
			this.verse_cn = verse_cn;
		}
		
		@Override
		public String toString()
		{
			return " CN:" + verse_cn + " OtherLan:" + verse_content;
		}
	}
}
