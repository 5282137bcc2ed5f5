/*
 * Reads and writes three SQLite tables, contactinfo (a portrait file per contact), history (call
 * and message records per contact) and remind (timer entries), by building a fresh DBService for
 * the named database file on every call. Reads go through doQuery or DBService.query and copy rows
 * into plain objects or strings before closing the cursor. Writes go through DBService.execSQL
 * with bound arguments. insertOrUpdateContact first queries contactinfo, then picks addContact or
 * updateContactById. getRemoteTimer alone derives its database name from the stored identity
 * instead of taking it as a parameter.
 */
package com.renbenix.obtenix.database;

import android.content.Context;
import android.database.Cursor;

import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class DBOperate {
	/**
	 * Returns an open cursor that the caller must close; each call opens the database through a
	 * new DBService built for dbName.
	 */
	public Cursor doQuery(Context context, String dbName, String sql, String[] params) {
        DBService dbservice = new DBService(context, dbName);
        Cursor cursor = dbservice.query(sql, params);
        return cursor;
    }
	public List<RemoteTimer> getRemoteTimer(Context context) {
		// A null context yields null rather than an empty list, so callers must check for both.
		if (context == null)
			return null;

		// The file name is the current identity plus ".db", so each identity gets its own
		// database; identity "abc" uses abc.db.
		DBService dbservice = new DBService(context, PreferenceUtil.getInstance().getIdentity() + ".db");
		Cursor cursor = dbservice.query("SELECT * FROM remind", new String[] {});
		List<RemoteTimer> rts = new ArrayList<RemoteTimer>();

        while (cursor.moveToNext()) {
        	RemoteTimer rt = new RemoteTimer();

        	// Columns are read by position, which follows the remind table's creation order: type,
        	// mms, period, delay, week, enable, name, localpath.
        	int type = cursor.getInt(0);
        	String mms = cursor.getString(1);
        	// period and delay are declared varchar(20) but read as long; SQLite converts numeric
        	// text such as "3600" to 3600.
        	long period = cursor.getLong(2);
        	long delay = cursor.getLong(3);
        	String week = cursor.getString(4);
        	String enable = cursor.getString(5);
        	String name = cursor.getString(6);
        	String localpath = cursor.getString(7);

        	rt.setType(type);
        	rt.setDelay(delay);
        	rt.setPeriod(period);
        	rt.setMms(mms);
        	rt.setWeeks(week);
        	rt.setEnable(enable);
        	rt.setName(name);

        	rts.add(rt);
        }
        cursor.close();

        return rts;
	}
	//get Contact Portrait
	public String getPortraitFileById(Context context, String dbName, String contactID) {
		// contactid is the primary key, so at most one row matches; when nothing matches, the
		// result stays the empty string.
		String sql = "select * from contactinfo where contactid = ?";
		// String.valueOf turns a null contactID into the text "null", so such a call looks up that
		// literal id.
		Cursor cursor = doQuery(context, dbName, sql, new String[] { String.valueOf(contactID) });
		String portraitfile = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			portraitfile = cursor.getString(cursor.getColumnIndex("portraitfile"));
		}
		cursor.close();
		return portraitfile;
	}
	//insert or update Contact Portrait
	public void insertOrUpdateContact(Context context, String dbName, String contactid, String portraitfile) {
		String sql = "select * from contactinfo where contactid = ?";
		Cursor cursor = doQuery(context, dbName, sql, new String[] { String.valueOf(contactid) });
		// The existence check decides the write: inserting a second row with the same contactid
		// would break the primary key, so an existing row is updated instead.
		if (cursor.getCount() == 0) {
			addContact(context, dbName, contactid, portraitfile);
		} else {
			updateContactById(context, dbName, contactid, portraitfile);
		}
		cursor.close();
	}
	private void addContact(Context context, String dbName, String contactid, String portraitfile) {
		DBService dbservice = new DBService(context, dbName);
		String sql = "insert into contactinfo(contactid,portraitfile) values(?,?)";
		dbservice.execSQL(sql, new Object[] { contactid, portraitfile });
	}
	private void updateContactById(Context context, String dbName, String contactid, String portraitfile) {
		DBService dbservice = new DBService(context, dbName);
		String sql = "update contactinfo set portraitfile=? where contactid=?";
		dbservice.execSQL(sql, new Object[] { portraitfile, contactid });
	}

	//get contact's video history
	public List<VideoHistory> getHistoryById(Context context, String dbName, String contactID) {
		List<VideoHistory> videohistory = new ArrayList<VideoHistory>();
		// Rows come newest first by the time column, which is text, so the order is a string
		// comparison of the stored times.
		String sql = "select * from history where contactid=? order by time desc ";
		Cursor cursor = doQuery(context, dbName, sql, new String[] { String.valueOf(contactID) });
		String time;
		int duration, isOwnerFirst, isVideoMessage, readFlag, msg_type;
		String videoMessageFile, msg_content;
		// With no matches the loop is skipped and an empty list, never null, is returned.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Columns are looked up by name here, unlike in getRemoteTimer, so the order of
				// the history columns does not matter.
				time = cursor.getString(cursor.getColumnIndex("time"));
				duration = cursor.getInt(cursor.getColumnIndex("duration"));
				videoMessageFile = cursor.getString(cursor.getColumnIndex("videomessagefile"));
				msg_type = cursor.getInt(cursor.getColumnIndex("msg_type"));
				msg_content = cursor.getString(cursor.getColumnIndex("msg_content"));
				isOwnerFirst = cursor.getInt(cursor.getColumnIndex("isownerfirst"));
				isVideoMessage = cursor.getInt(cursor.getColumnIndex("isvideomessage"));
				readFlag = cursor.getInt(cursor.getColumnIndex("readflag"));
				VideoHistory onehistory = new VideoHistory();
				onehistory.setContactid(contactID);
				onehistory.setTime(time);
				onehistory.setDuration(duration);
				onehistory.setVideomessagefile(videoMessageFile);
				onehistory.setMsg_type(msg_type);
				onehistory.setIsownerfirst(isOwnerFirst);
				onehistory.setIsvideomessage(isVideoMessage);
				onehistory.setReadflag(readFlag);
				onehistory.setMsg_content(msg_content);
				videohistory.add(onehistory);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return videohistory;
	}

	public void addHistory(Context context, String dbName, VideoHistory history) {
		DBService dbservice = new DBService(context, dbName);
		String sql = "insert into history(contactid,time,duration,videomessagefile,msg_type,msg_content,isownerfirst,isvideomessage,readflag) values(?,?,?,?,?,?,?,?,?)";
		// Bind values follow the column list of the insert statement; swapping two getters would
		// store values in the wrong columns.
		dbservice.execSQL(sql, new Object[] { history.getContactid(), history.getTime(), history.getDuration(),
				history.getVideomessagefile(), history.getMsg_type(), history.getMsg_content(),
				history.getIsownerfirst(), history.getIsvideomessage(), history.getReadflag() });
	}

	public void setHistoryRead(Context context, String dbName, String contactid, String time) {
		DBService dbservice = new DBService(context, dbName);
		String sql = "update history set readflag=? where contactid=? and time=?";
		// A row is identified by contactid and time together; every row sharing both gets readflag
		// 1.
		dbservice.execSQL(sql, new Object[] { 1, contactid, time });
	}
	public void deleteContact(Context context, String dbName, String contactid) {
		DBService dbservice = new DBService(context, dbName);
		String sql = "delete from contactinfo where contactid=?";
		// Only the contactinfo row is removed; history rows for the same contactid stay.
		dbservice.execSQL(sql, new Object[] { contactid });
	}
}
