/*
 * String constants for the SDK database: content URIs, table and column names, and CREATE
 * statements. Each nested class covers one table and inherits the _id column name from
 * BaseColumns.
 */
package cn.com.sollelor.obbetia.db;

import android.provider.BaseColumns;

import java.io.File;

public class TableColumns {
    /**
     * Joined with CONTENT and a table name to form each class's CONTENT_URI.
     */
    public static final String AUTHORITIES = "cn.com.sollelor.obbetia.entry";
    public static final String CONTENT = "content://";

    /**
     * Table names and columns for the rank_top table that SdkDBUtils creates.
     */
    public static class TRankTop implements BaseColumns {
        public static final String TABLE_NAME       = "rank_top";
        public static final String USER_ID          = "user_id";
        public static final String USER_NAME        = "user_name";
        public static final String NICK_NAME        = "nick_name";
        public static final String TOP_TYPE         = "top_type";
        public static final String SEX              = "sex";
        public static final String RANK             = "rank";
        public static final String SCORE            = "score";
        public static final String AVATAR_BIG       = "avatar_big";
        public static final String AVATAR_MIDDLE    = "avatar_middle";
        public static final String AVATAR_SMALL     = "avatar_small";
        public static final String QQ_WEIBO_NAME    = "qq_weibo_name";
        public static final String SINA_WEIBO_NAME  = "sina_weibo_name";
        public static final String CONTENT_URI      = CONTENT + AUTHORITIES + File.separator + TABLE_NAME;
        /**
         * Column names here are typed out rather than taken from the constants above, so renaming
         * a constant does not rename the column; _id matches BaseColumns._ID. The plain CREATE
         * TABLE with no existence check needs the table to be absent.
         */
        public static final String CREATE_RANKTOP_TABLE = " CREATE TABLE  " + TABLE_NAME + "  ( _id" + "   INTEGER  PRIMARY KEY AUTOINCREMENT , user_id TEXT , user_name TEXT , nick_name TEXT ,top_type INTEGER ,sex INTEGER , rank INTEGER , score INTEGER ,avatar_big  TEXT , avatar_middle  TEXT , avatar_small  TEXT , qq_weibo_name TEXT ,sina_weibo_name TEXT ) ";
    }

    public static class TPkRankTop implements BaseColumns{
        public static final String TABLE_NAME       = "pk_rank_top";
        public static final String USER_ID          = "user_id";
        public static final String USER_NAME        = "user_name";
        public static final String NICK_NAME        = "nick_name";
        public static final String TOP_TYPE         = "top_type";
        public static final String SEX              = "sex";
        public static final String RANK             = "rank";
        public static final String SCORE            = "score";
        public static final String AVATAR           = "avatar";
        public static final String CONTENT_URI      = CONTENT + AUTHORITIES + File.separator + TABLE_NAME;
        public static final String VICTORY          = "victory";
        public static final String DEFEATED         = "defeated";
        /**
         * Only victory and defeated are built from the constants; the rest of the column names are
         * literal text. SdkDBUtils.createAllTables runs this statement.
         */
        public static final String CREATE_PK_RANKTOP_TABLE = " CREATE TABLE  " + TABLE_NAME + "  ( _id" + "   INTEGER  PRIMARY KEY AUTOINCREMENT , user_id TEXT , user_name TEXT , nick_name TEXT ,top_type INTEGER ,sex INTEGER , rank INTEGER , score INTEGER ," + VICTORY + "  INTEGER , " + DEFEATED + "  INTEGER , avatar TEXT ) ";
        /**
         * Holds exactly the same text as CREATE_PK_RANKTOP_TABLE.
         */
        public static final String UPDATE_PK_RANKTOP_TABLE_17_TO_18 = CREATE_PK_RANKTOP_TABLE;
    }

    /**
     * Defines only names and a content URI for resource_download; this class holds no CREATE
     * statement for it.
     */
    public static class TResourceDownload implements BaseColumns {
        public static final String TABLE_NAME          = "resource_download";
        public static final String RES_ID              = "res_id";
        public static final String RES_NAME            = "res_name";
        public static final String TOTAL_SIZE          = "total_size";
        public static final String DOWNLOAD_SIZE       = "download_size";
        public static final String RES_TYPE            = "res_type";
        public static final String RES_STATE           = "res_state";
        public static final String RES_VERSION         = "res_version";
        public static final String SUPPORT_VERSION     = "support_version";
        public static final String RES_DOWNLOAD_URI    = "res_download_uri";

        public static final String CONTENT_URI = CONTENT + AUTHORITIES + File.separator + TABLE_NAME;
    }

}
