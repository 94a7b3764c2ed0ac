/*
 * Holds the file names and schema versions of the SDK database and the ram-doc database for the
 * helpers that open them.
 */
package cn.com.sollelor.obbetia.db;

public final class DBConfig {

    public static final String SDK_DB_NAME_3 = "crashing-english-3.db";
    /**
     * 新版sdk数据库版本要求
     */
    public static final int SDK_DB_VERSION_3 = 2;

    public static final String RAM_DB_NAME_2 = "ram-doc.db";
    public static final int RAM_DB_VERSION_2 = 1;
}
