/*
 * Opens and versions the named SQLite file through SQLiteOpenHelper and gives DBOperate one-shot
 * helpers that open the database, run one statement and close it. onCreate builds the contactinfo,
 * history and remind tables. onUpgrade rebuilds contactinfo and history on every version change,
 * and remind only when the old version is below 3.
 */
package com.renbenix.obtenix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBService extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the helper call onUpgrade the next time an older file is opened,
	 * which drops contactinfo and history along with their rows.
	 */
	private static final int DATABASE_VERSION = 3;

	public DBService (Context context, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlinfo = "create table [contactinfo]([contactid] varchar(20) primary key,[portraitfile] varchar(200))";
		db.execSQL(sqlinfo);
		String sqlhistory = "create table [history]([contactid] varchar(20),[time] varchar(50),[duration] int,[videomessagefile] varchar(200),[msg_type] int,[msg_content] varchar(255),[isownerfirst] int,[isvideomessage] int,[readflag] int)";
		db.execSQL(sqlhistory);

		// Dropping remind first lets the create succeed even if a table of that name is already
		// present.
		String remindinfo = "drop table if exists [remind]";
		db.execSQL(remindinfo);
		String remindhistory = "create table [remind]([type] int,[mms] varchar(65535),[period] varchar(20),[delay] varchar(20),[week] varchar(20),[enable] varchar(20),[name] varchar(20),[localpath] varchar(100))";
		db.execSQL(remindhistory);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// drop table source if upgrade
		String sqlinfo = "drop table if exists [contactinfo]";
		db.execSQL(sqlinfo);
		sqlinfo = "create table [contactinfo]([contactid] varchar(20) primary key,[portraitfile] varchar(200))";
		db.execSQL(sqlinfo);
		String sqlhistory = "drop table if exists [history]";
		db.execSQL(sqlhistory);
		sqlhistory = "create table [history]([contactid] varchar(20),[time] varchar(50),[duration] int,[videomessagefile] varchar(200),[msg_type] int,[msg_content] varchar(255),[isownerfirst] int,[isvideomessage] int,[readflag] int)";
		db.execSQL(sqlhistory);

		// An upgrade from 2 to 3 rebuilds all three tables, while one from 3 to a later version
		// keeps the existing remind rows.
		if (oldVersion < 3)
		{
			String remindinfo = "drop table if exists [remind]";
			db.execSQL(remindinfo);
			String remindhistory = "create table [remind]([type] int,[mms] varchar(65535),[period] varchar(20),[delay] varchar(20),[week] varchar(20),[enable] varchar(20),[name] varchar(20),[localpath] varchar(100))";
			db.execSQL(remindhistory);
		}
	}

	public Cursor query(String sql, String[] params) {
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql, params);
		// getCount makes the cursor run the query and load its rows now, before the database is
		// closed on the next line, so the returned cursor still holds data.
		cursor.getCount();
		database.close();
		return cursor;
	}

	public void execSQL(String sql, Object[] bindArgs) {
		// Each write opens the writable database and closes it again, so every statement stands on
		// its own.
		SQLiteDatabase database = this.getWritableDatabase();
		database.execSQL(sql, bindArgs);
		database.close();
	}

	public void execSQL(String sql) {
		SQLiteDatabase database = this.getWritableDatabase();
		database.execSQL(sql);
		database.close();
	}
}
