/*
 * Keeps per-username settings in a local SQLite database: one base record per username in
 * DB_BaseSet, plus child rows keyed by username and a slot number in five other tables. A single
 * static database handle is opened once through DbHelper, either by the constructor or by open,
 * and every other method uses it, so one of those must run first. Writes build ContentValues and
 * insert or update rows, matching on username for DB_BaseSet and on username plus number for the
 * child tables. Reads run select * queries and copy columns by position into bean objects. The
 * clear methods blank fields in place instead of removing rows, and only deleteByUsername deletes
 * anything.
 */
package com.selbenix.moudle.g18.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbenix.moudle.g18.bean.Area;
import com.selbenix.moudle.g18.bean.ArmDisarm;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.bean.CallMess;
import com.selbenix.moudle.g18.bean.CallNum;
import com.selbenix.moudle.g18.bean.NetCenterNum;

import java.util.ArrayList;
import java.util.List;

public class DbManager {

	/**
	 * Shared by every DbManager instance. It stays null until open runs, and every query method
	 * uses it without a null check.
	 */
	private static SQLiteDatabase database;
	/**
	 * Created on the first open and reused afterwards, so the Context given in later calls is not
	 * used.
	 */
	private static DbHelper helper;

	private static int dbVersion = 1;
	private static String dbName = "g18.db";

	/**
	 * Only delegates to open, so constructing several managers still shares the one handle.
	 */
	public DbManager(Context context) {
		open(context);
	}

	// 打开数据库
	public static void open(Context context) {
		// Each step is guarded by a null check, so repeated calls do nothing once the first handle
		// exists.
		if (helper == null)
			helper = new DbHelper(context, dbName, null, dbVersion);
		if (database == null) {
			try {
				database = helper.getWritableDatabase();
			} catch (Exception e) {
				// If opening for writing throws, the handle falls back to getReadableDatabase, and
				// every later write in this class goes through whatever that call returned.
				database = helper.getReadableDatabase();
			}
		}
	}

	/**
	 * Inserts a base record only when none exists for the username, storing defaultIllegal as the
	 * initial illegal value. It returns the new row id, or -1 when the username is already
	 * present; -1 is also what SQLiteDatabase.insert returns on failure.
	 */
	public long addBaseSet(BaseSet baseSet, String defaultIllegal) {
		String sql = "select * from DB_BaseSet where username = ?;";
		// String.valueOf turns a null username into the text "null", so the lookup then matches
		// that literal string.
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(baseSet.getUsername()) });
		// Any existing row counts as a duplicate, and the cursor is closed on both branches before
		// returning.
		if (cursor.moveToFirst()) {
			cursor.close();
			return -1;
		} else {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("username", baseSet.getUsername());
			values.put("hostnum", baseSet.getHostnum());
			values.put("hostpass", baseSet.getHostpass());
			values.put("delayarm", baseSet.getDelayarm());
			values.put("delaycall", baseSet.getDelaycall());
			values.put("cid", baseSet.getCID());
			values.put("illegal", defaultIllegal);
			return database.insert("DB_BaseSet", null, values);
		}
	}

	/**
	 * Changes only hostpass on the record matching the bean's username and returns the number of
	 * rows updated, which is 0 when no record exists. The other single-column DB_BaseSet updates
	 * follow the same pattern.
	 */
	public int updateHostPass(BaseSet baseSet) {
		ContentValues values = new ContentValues();
		values.put("hostpass", baseSet.getHostpass());
		String whereClause = "username=?";
		String[] whereArgs = { baseSet.getUsername() };
		return database.update("DB_BaseSet", values, whereClause,
				whereArgs);
	}

	/**
	 * Takes the username and the new value directly instead of a bean; nothing is inserted when no
	 * record matches.
	 */
	public int updateIllegal(String username, String newIllegal) {
		ContentValues values = new ContentValues();
		values.put("illegal", newIllegal);
		String whereClause = "username=?";
		String[] whereArgs = { username };
		return database.update("DB_BaseSet", values, whereClause,
				whereArgs);
	}

	public int updateDelayArm(BaseSet baseSet) {
		ContentValues values = new ContentValues();
		values.put("delayarm", baseSet.getDelayarm());
		String whereClause = "username=?";
		String[] whereArgs = { baseSet.getUsername() };
		return database.update("DB_BaseSet", values, whereClause,
				whereArgs);
	}

	public int updateDelayCall(BaseSet baseSet) {
		ContentValues values = new ContentValues();
		values.put("delaycall", baseSet.getDelaycall());
		String whereClause = "username=?";
		String[] whereArgs = { baseSet.getUsername() };
		return database.update("DB_BaseSet", values, whereClause,
				whereArgs);
	}

	public int updateHostNum(BaseSet baseSet) {
		ContentValues values = new ContentValues();
		values.put("hostnum", baseSet.getHostnum());
		String whereClause = "username=?";
		String[] whereArgs = { baseSet.getUsername() };
		return database.update("DB_BaseSet", values, whereClause,
				whereArgs);
	}

	/**
	 * Removes the username's rows from all five child tables and then its base record. Only the
	 * DB_BaseSet count is returned, so a user with child rows but no base record yields 0 even
	 * though rows were deleted.
	 */
	public int deleteByUsername(String username) {
		String whereClause = "username=?";
		String[] whereArgs = { username };
		database.delete("DB_Area", whereClause, whereArgs);
		database.delete("DB_CallNum", whereClause, whereArgs);
		database.delete("DB_CallMess", whereClause, whereArgs);
		database.delete("DB_ArmDisarm", whereClause, whereArgs);
		database.delete("DB_NetCenterNum", whereClause, whereArgs);
		return database.delete("DB_BaseSet", whereClause, whereArgs);
	}

	/**
	 * Unlike addBaseSet, there is no duplicate check. Two calls with the same username and number
	 * leave two rows, and later updates on that pair change both.
	 */
	public long addCallNum(CallNum callNum) {
		ContentValues values = new ContentValues();
		values.put("username", callNum.getUsername());
		values.put("number", callNum.getNumber());
		values.put("telnum", callNum.getTelnum());
		return database.insert("DB_CallNum", null, values);
	}

	/**
	 * Returns null when no record matches. The loop reuses one object, so if several rows matched,
	 * the last row's values win.
	 */
	public BaseSet getBaseSet(String username) {
		BaseSet baseSet = null;
		String sql = "select * from DB_BaseSet where username = ?;";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(username) });
		BaseSet temp = new BaseSet();
		if (cursor.moveToFirst()) {
			do {
				// The username comes from the argument and column 1 is not read. The positional
				// reads assume columns 2 to 6 are hostnum, hostpass, delayarm, delaycall and cid,
				// in that order.
				temp.setUsername(username);
				temp.setHostnum(cursor.getString(2));
				temp.setHostpass(cursor.getString(3));
				temp.setDelayarm(cursor.getString(4));
				temp.setDelaycall(cursor.getString(5));
				temp.setCID(cursor.getString(6));
				baseSet = temp;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return baseSet;
	}

	/**
	 * Returns "" when no record exists; with several rows, the last value is kept.
	 */
	public String getIllegal(String username) {
		String illegal = "";
		String sql = "select illegal from DB_BaseSet where username = ?;";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(username) });
		if (cursor.moveToFirst()) {
			do {
				illegal = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return illegal;
	}

	/**
	 * Returns null rather than an empty list when the username has no rows, so callers must check
	 * before iterating; every list getter below behaves the same way.
	 */
	public List<CallNum> getCallNums(String username) {
		List<CallNum> result = null;
		String sql = "select * from DB_CallNum where username = ?;";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(username) });
		List<CallNum> callNums = new ArrayList<CallNum>();
		if (cursor.moveToFirst()) {
			do {
				CallNum temp = new CallNum();
				// Positions 1 to 3 are read as number, username and telnum, so these reads break
				// if the table's column order changes.
				temp.setNumber(cursor.getInt(1));
				temp.setUsername(cursor.getString(2));
				temp.setTelnum(cursor.getString(3));
				callNums.add(temp);
			} while (cursor.moveToNext());
			result = callNums;
		}
		cursor.close();
		return result;
	}

	/**
	 * Sets telnum to "" instead of deleting the row, so the slot still exists and getCallNums
	 * still returns it. The number is passed as text and bound as a string argument.
	 */
	public int clearCallNumber(String username, String number) {
		ContentValues values = new ContentValues();
		values.put("telnum", "");
		String whereClause = "username=? and number=?";
		String[] whereArgs = { username, number };
		return database.update("DB_CallNum", values, whereClause,
				whereArgs);
	}

	/**
	 * Returns the number of matched rows. A result of 0 means no row exists for this username and
	 * slot, and nothing is inserted in that case.
	 */
	public int updateCallNumber(String username, String number,
			String newTelNum) {
		ContentValues values = new ContentValues();
		values.put("telnum", newTelNum);
		String whereClause = "username=? and number=?";
		String[] whereArgs = { username, number };
		return database.update("DB_CallNum", values, whereClause,
				whereArgs);
	}

	/**
	 * Returns the new row id, or -1 if the insert failed; the id is also printed to standard
	 * output.
	 */
	public long addCallMess(CallMess callMess) {
		ContentValues values = new ContentValues();
		values.put("number", callMess.getNum());
		values.put("username", callMess.getUsername());
		values.put("mess", callMess.getMess());
		long rowId = database.insert("DB_CallMess", null, values);
		System.out.println("" + rowId);
		return rowId;
	}

	/**
	 * Uses the same positional mapping as getCallMess: column 1 is number, 2 is username and 3 is
	 * mess.
	 */
	public List<CallMess> getCallMesses(String username) {
		List<CallMess> result = null;
		String sql = "select * from DB_CallMess where username = ?;";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(username) });
		List<CallMess> list = new ArrayList<CallMess>();
		if (cursor.moveToFirst()) {
			do {
				CallMess temp = new CallMess();
				temp.setNum(cursor.getInt(1));
				temp.setUsername(cursor.getString(2));
				temp.setMess(cursor.getString(3));
				list.add(temp);
			} while (cursor.moveToNext());
			result = list;
		}
		cursor.close();
		return result;
	}

	/**
	 * Looks up by the bean's username and number and returns a new object, or null when there is
	 * no match. If several rows match, the last one is returned.
	 */
	public CallMess getCallMess(CallMess param) {
		CallMess result = null;
		String sql = "select * from DB_CallMess where username=? and number=?;";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(param.getUsername()),
						String.valueOf(param.getNum()) });
		if (cursor.moveToFirst()) {
			do {
				CallMess temp = new CallMess();
				temp.setNum(cursor.getInt(1));
				temp.setUsername(cursor.getString(2));
				temp.setMess(cursor.getString(3));
				result = temp;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * The int slot is converted with String.valueOf because selection arguments are strings. The
	 * row remains, holding an empty message.
	 */
	public int clearCallMess(String username, int num) {
		ContentValues values = new ContentValues();
		values.put("mess", "");
		String whereClause = "username=? and number=?";
		String[] whereArgs = { username, String.valueOf(num) };
		return database.update("DB_CallMess", values, whereClause,
				whereArgs);
	}

	public int updateCallMess(CallMess param) {
		ContentValues values = new ContentValues();
		values.put("mess", param.getMess());
		String whereClause = "username=? and number=?";
		String[] whereArgs = { param.getUsername(),
				String.valueOf(param.getNum()) };
		return database.update("DB_CallMess", values, whereClause,
				whereArgs);
	}

	/**
	 * Inserts without checking for an existing row with the same username and number.
	 */
	public long addArea(Area area) {
		ContentValues values = new ContentValues();
		values.put("username", area.getUsername());
		values.put("nonc", area.getNonc());
		values.put("mess", area.getMess());
		values.put("type", area.getType());
		values.put("isSound", area.getIsSound());
		values.put("number", area.getNumber());
		values.put("code", area.getCode());
		return database.insert("DB_Area", null, values);
	}

	/**
	 * Writes only type, isSound and nonc. Mess and code have their own update methods, so this
	 * call leaves them untouched.
	 */
	public int updateArea(Area area) {
		ContentValues values = new ContentValues();
		values.put("type", area.getType());
		values.put("isSound", area.getIsSound());
		values.put("nonc", area.getNonc());
		String whereClause = "username=? and number=?";
		String[] whereArgs = { area.getUsername(),
				String.valueOf(area.getNumber()) };
		return database.update("DB_Area", values, whereClause, whereArgs);
	}

	public int updateAreaMess(Area area) {
		ContentValues values = new ContentValues();
		values.put("mess", area.getMess());
		String whereClause = "username=? and number=?";
		String[] whereArgs = { area.getUsername(),
				String.valueOf(area.getNumber()) };
		return database.update("DB_Area", values, whereClause, whereArgs);
	}

	public int updateAreaCode(Area area) {
		ContentValues values = new ContentValues();
		values.put("code", area.getCode());
		String whereClause = "username=? and number=?";
		String[] whereArgs = { area.getUsername(),
				String.valueOf(area.getNumber()) };
		return database.update("DB_Area", values, whereClause, whereArgs);
	}

	/**
	 * Fills the caller's own Area object from the first matching row and returns that same object,
	 * so the argument is changed in place. When no row matches, it returns null and leaves the
	 * argument as it was.
	 */
	public Area getArea(Area param) {
		Area result = null;
		String sql = "select * from DB_Area where username=? and number=?;";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(param.getUsername()),
						String.valueOf(param.getNumber()) });
		if (cursor.moveToFirst()) {
			param.setNumber(cursor.getInt(1));
			param.setUsername(cursor.getString(2));
			param.setType(cursor.getInt(3));
			param.setIsSound(cursor.getInt(4));
			param.setMess(cursor.getString(5));
			param.setCode(cursor.getString(6));
			// Columns 1 to 7 map to number, username, type, isSound, mess, code and nonc; getAreas
			// relies on the same order.
			param.setNonc(cursor.getString(7));
			result = param;
		}
		cursor.close();
		return result;
	}

	public List<Area> getAreas(String username) {
		List<Area> result = null;
		String sql = "select * from DB_Area where username=?;";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(username) });
		List<Area> list = new ArrayList<Area>();
		if (cursor.moveToFirst()) {
			do {
				Area temp = new Area();
				temp.setNumber(cursor.getInt(1));
				temp.setUsername(cursor.getString(2));
				temp.setType(cursor.getInt(3));
				temp.setIsSound(cursor.getInt(4));
				temp.setMess(cursor.getString(5));
				temp.setCode(cursor.getString(6));
				temp.setNonc(cursor.getString(7));
				list.add(temp);
			} while (cursor.moveToNext());
			result = list;
		}
		cursor.close();
		return result;
	}

	/**
	 * The seven weekday columns take the bean's values as given; clearArmDisarm later resets each
	 * of them to "0".
	 */
	public long addArmDisarm(ArmDisarm armDisarm) {
		ContentValues values = new ContentValues();
		values.put("number", armDisarm.getNum());
		values.put("username", armDisarm.getUsername());
		values.put("opentime", armDisarm.getOpentime());
		values.put("closetime", armDisarm.getClosetime());
		values.put("monday", armDisarm.getMonday());
		values.put("tuesday", armDisarm.getTuesday());
		values.put("wednesday", armDisarm.getWednesday());
		values.put("thursday", armDisarm.getThursday());
		values.put("friday", armDisarm.getFriday());
		values.put("saturday", armDisarm.getSaturday());
		values.put("sunday", armDisarm.getSunday());
		return database.insert("DB_ArmDisarm", null, values);
	}

	/**
	 * Columns 3 to 11 are read as strings in the order opentime, closetime, then Monday through
	 * Sunday.
	 */
	public List<ArmDisarm> getArmDisarms(String username) {
		List<ArmDisarm> result = null;
		String sql = "select * from DB_ArmDisarm where username=?;";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(username) });
		List<ArmDisarm> list = new ArrayList<ArmDisarm>();
		if (cursor.moveToFirst()) {
			do {
				ArmDisarm temp = new ArmDisarm();
				temp.setNum(cursor.getInt(1));
				temp.setUsername(cursor.getString(2));
				temp.setOpentime(cursor.getString(3));
				temp.setClosetime(cursor.getString(4));
				temp.setMonday(cursor.getString(5));
				temp.setTuesday(cursor.getString(6));
				temp.setWednesday(cursor.getString(7));
				temp.setThursday(cursor.getString(8));
				temp.setFriday(cursor.getString(9));
				temp.setSaturday(cursor.getString(10));
				temp.setSunday(cursor.getString(11));
				list.add(temp);
			} while (cursor.moveToNext());
			result = list;
		}
		cursor.close();
		return result;
	}

	/**
	 * Rewrites every column, including number and username. Those two are set to the same values
	 * used in the where clause, so the row's key does not change.
	 */
	public int updateArmDisarm(ArmDisarm armDisarm) {
		ContentValues values = new ContentValues();
		values.put("number", armDisarm.getNum());
		values.put("username", armDisarm.getUsername());
		values.put("opentime", armDisarm.getOpentime());
		values.put("closetime", armDisarm.getClosetime());
		values.put("monday", armDisarm.getMonday());
		values.put("tuesday", armDisarm.getTuesday());
		values.put("wednesday", armDisarm.getWednesday());
		values.put("thursday", armDisarm.getThursday());
		values.put("friday", armDisarm.getFriday());
		values.put("saturday", armDisarm.getSaturday());
		values.put("sunday", armDisarm.getSunday());
		String whereClause = "username=? and number=?";
		String[] whereArgs = { armDisarm.getUsername(),
				String.valueOf(armDisarm.getNum()) };
		return database.update("DB_ArmDisarm", values, whereClause,
				whereArgs);
	}

	/**
	 * Only the first matching row is read. The object created up front is discarded, and null is
	 * returned, when nothing matches.
	 */
	public ArmDisarm getArmDisarm(ArmDisarm param) {
		ArmDisarm result = null;
		String sql = "select * from DB_ArmDisarm where username=? and number=?;";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(param.getUsername()),
						String.valueOf(param.getNum()) });
		result = new ArmDisarm();
		if (cursor.moveToFirst()) {
			result.setNum(cursor.getInt(1));
			result.setUsername(cursor.getString(2));
			result.setOpentime(cursor.getString(3));
			result.setClosetime(cursor.getString(4));
			result.setMonday(cursor.getString(5));
			result.setTuesday(cursor.getString(6));
			result.setWednesday(cursor.getString(7));
			result.setThursday(cursor.getString(8));
			result.setFriday(cursor.getString(9));
			result.setSaturday(cursor.getString(10));
			result.setSunday(cursor.getString(11));
		} else {
			result = null;
		}
		cursor.close();
		return result;
	}

	/**
	 * Resets the schedule in place: both times become "" and every weekday becomes "0", while the
	 * row and its key remain.
	 */
	public int clearArmDisarm(ArmDisarm param) {
		ContentValues values = new ContentValues();
		values.put("number", param.getNum());
		values.put("username", param.getUsername());
		values.put("opentime", "");
		values.put("closetime", "");
		values.put("monday", "0");
		values.put("tuesday", "0");
		values.put("wednesday", "0");
		values.put("thursday", "0");
		values.put("friday", "0");
		values.put("saturday", "0");
		values.put("sunday", "0");
		String whereClause = "username=? and number=?";
		String[] whereArgs = { param.getUsername(),
				String.valueOf(param.getNum()) };
		return database.update("DB_ArmDisarm", values, whereClause,
				whereArgs);
	}

	/**
	 * Stores the telephone under the bean's username and slot number without a duplicate check.
	 */
	public long addNetCenterNum(NetCenterNum netCenterNum) {
		ContentValues values = new ContentValues();
		values.put("username", netCenterNum.getUsername());
		values.put("telephone", netCenterNum.getTelephone());
		values.put("number", netCenterNum.getNum());
		return database.insert("DB_NetCenterNum", null, values);
	}

	public int updateNetCenterTel(NetCenterNum param) {
		ContentValues values = new ContentValues();
		values.put("telephone", param.getTelephone());
		String whereClause = "username=? and number=?";
		String[] whereArgs = { param.getUsername(),
				String.valueOf(param.getNum()) };
		return database.update("DB_NetCenterNum", values,
				whereClause, whereArgs);
	}

	/**
	 * Empties the telephone rather than deleting the row, so getNetCenterNums still lists the
	 * slot.
	 */
	public int clearNetCenterTel(NetCenterNum param) {
		ContentValues values = new ContentValues();
		values.put("telephone", "");
		String whereClause = "username=? and number=?";
		String[] whereArgs = { param.getUsername(),
				String.valueOf(param.getNum()) };
		return database.update("DB_NetCenterNum", values,
				whereClause, whereArgs);
	}

	/**
	 * Maps column 1 to num, 2 to username and 3 to telephone.
	 */
	public List<NetCenterNum> getNetCenterNums(String username) {
		List<NetCenterNum> result = null;
		String sql = "select * from DB_NetCenterNum where username = ?;";
		Cursor cursor = database.rawQuery(sql,
				new String[] { String.valueOf(username) });
		List<NetCenterNum> list = new ArrayList<NetCenterNum>();
		if (cursor.moveToFirst()) {
			do {
				NetCenterNum temp = new NetCenterNum();
				temp.setNum(cursor.getInt(1));
				temp.setUsername(cursor.getString(2));
				temp.setTelephone(cursor.getString(3));
				list.add(temp);
			} while (cursor.moveToNext());
			result = list;
		}
		cursor.close();
		return result;
	}

	/**
	 * Updates only cid for the bean's username and returns 0 if there is no base record.
	 */
	public int updateCid(BaseSet baseSet) {
		ContentValues values = new ContentValues();
		values.put("cid", baseSet.getCID());
		String whereClause = "username=?";
		String[] whereArgs = { baseSet.getUsername() };
		return database.update("DB_BaseSet", values, whereClause,
				whereArgs);
	}

	/**
	 * Reads every base record with no filter, taking username from column 1. Only username,
	 * hostnum and hostpass are filled, so the delays and CID keep whatever defaults BaseSet has.
	 */
	public List<BaseSet> getAllBaseSets() {
		List<BaseSet> result = null;
		String sql = "select * from DB_BaseSet";
		Cursor cursor = database.rawQuery(sql, null);
		List<BaseSet> list = new ArrayList<BaseSet>();
		if (cursor.moveToFirst()) {
			do {
				BaseSet temp = new BaseSet();
				temp.setUsername(cursor.getString(1));
				temp.setHostnum(cursor.getString(2));
				temp.setHostpass(cursor.getString(3));
				list.add(temp);
			} while (cursor.moveToNext());
			result = list;
		}
		cursor.close();
		return result;
	}
}
