/*
 * Keeps one shared SQLiteOpenHelper for the file licaishi.db at schema version 1. getInstance is
 * synchronized, so calls racing on first use still build only one helper, and later calls return
 * it whatever Context they pass. onCreate and onUpgrade create and migrate no tables.
 */
package com.syvimex.app.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开数据库辅助类实现，负责创建表；更新表等
 */

public class AppDataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "licaishi.db"; // 数据库名
	private static final int DB_VERSION = 1; // 版本号
	private static AppDataBaseHelper dbOpenHelper = null;

	private AppDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 返回DbOpenHelper单例，避免了多个该类的实例时每个实例都去创建一个creater单例的开销
	 */
	public static synchronized AppDataBaseHelper getInstance(Context context) {
		if (dbOpenHelper == null) {
			dbOpenHelper = new AppDataBaseHelper(context);
			return dbOpenHelper;
		}
		return dbOpenHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
