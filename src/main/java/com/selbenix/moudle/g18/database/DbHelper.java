/*
 * Creates six tables for the G18 store. Each is keyed by an autoincrement _id and has a username
 * column, so the rows of several users share one file.
 */
package com.selbenix.moudle.g18.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The G18 store's schema. DbManager reads its cursors by column index, so the columns stand in
 * the order it reads them.
 */
public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Nothing in the schema makes username unique, so one user can have several rows.
		db.execSQL("create table DB_BaseSet(_id integer primary key autoincrement, username text, hostnum text, hostpass text, delayarm text, delaycall text, cid text, illegal text)");
		db.execSQL("create table DB_CallNum(_id integer primary key autoincrement, number integer, username text, telnum text)");
		db.execSQL("create table DB_CallMess(_id integer primary key autoincrement, number integer, username text, mess text)");
		db.execSQL("create table DB_Area(_id integer primary key autoincrement, number integer, username text, type integer, isSound integer, mess text, code text, nonc text)");
		db.execSQL("create table DB_ArmDisarm(_id integer primary key autoincrement, number integer, username text, opentime text, closetime text, monday text, tuesday text, wednesday text, thursday text, friday text, saturday text, sunday text)");
		db.execSQL("create table DB_NetCenterNum(_id integer primary key autoincrement, number integer, username text, telephone text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
