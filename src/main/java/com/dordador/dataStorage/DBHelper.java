/*
 * Opens the SQLite database through ORMLite, creates the entity tables the first time the file is
 * opened, drops and recreates them when the version rises, and hands out a DAO per entity. The
 * constructor captures the connection source that rebuild later uses to empty tables. Each DAO
 * getter builds its DAO on the first call and returns that same instance afterwards, so callers
 * share one DAO per entity for the life of this helper. onUpgrade finishes by calling onCreate, so
 * the table lists in both methods must stay in step.
 */
package com.dordador.dataStorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

//sqlite 帮助类
//负责创建和更新数据库

@DatabaseTable
public class DBHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Passed to the open helper as the database file name; a different name opens a separate,
	 * empty database rather than the existing one.
	 */
	private static final String DATABASE_PATH = "dordador.player.db";
	/**
	 * Raising this number makes the framework call onUpgrade on the next open, which drops every
	 * table listed there, OfflineTask included, and recreates them empty.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Captured once in the constructor from the open helper; rebuild clears its tables through it.
	 */
	ConnectionSource conn;
	SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DATABASE_PATH, null, DATABASE_VERSION);
		conn = getConnectionSource();
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		// All creates share one try block, so a failure on one table skips every table after it in
		// this list; the error is only logged and the helper carries on without those tables.
		try {
			TableUtils.createTable(connectionSource, Departments.class);
			TableUtils.createTable(connectionSource, Resources.class);
			TableUtils.createTable(connectionSource, PlayLog.class);
			TableUtils.createTable(connectionSource, ResourceProgram.class);
			TableUtils.createTable(connectionSource, DepartmentTask.class);
			TableUtils.createTable(connectionSource, TimedTaskPrograms.class);
			TableUtils.createTable(connectionSource, Programs.class);
			TableUtils.createTable(connectionSource, GpsTaskPrograms.class);
			TableUtils.createTable(connectionSource, GpsProgramsMap.class);
			TableUtils.createTable(connectionSource, ResourceLog.class);
			TableUtils.createTable(connectionSource, UberLog.class);
			TableUtils.createTable(connectionSource, OfflineTask.class);
		} catch (Exception e) {
			// 数据库创建异常
			Log.e(Departments.class.getName(), "Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer) {
		// Each drop passes ignoreErrors true, so a table that does not exist does not abort the
		// upgrade; existing rows are discarded, not migrated.
		try {
			TableUtils.dropTable(connectionSource, Departments.class, true);
			TableUtils.dropTable(connectionSource, Programs.class, true);
			TableUtils.dropTable(connectionSource, Resources.class, true);
			TableUtils.dropTable(connectionSource, PlayLog.class, true);
			TableUtils.dropTable(connectionSource, ResourceProgram.class, true);
			TableUtils.dropTable(connectionSource, DepartmentTask.class, true);
			TableUtils.dropTable(connectionSource, TimedTaskPrograms.class,
					true);
			TableUtils.dropTable(connectionSource, GpsTaskPrograms.class, true);
			TableUtils.dropTable(connectionSource, GpsProgramsMap.class, true);
			TableUtils.dropTable(connectionSource, ResourceLog.class, true);
			TableUtils.dropTable(connectionSource, UberLog.class, true);
			TableUtils.dropTable(connectionSource, OfflineTask.class, true);
			// Recreates the tables exactly as on a first install, leaving an empty database at the
			// new version; onCreate logs its own failures.
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(Departments.class.getName(),
					"Unable to upgrade database from version " + oldVer + " to new "
							+ newVer, e);
		}
	}

	public SQLiteDatabase getDB(){
		return db;
	}
	
	/**
	 * Empties the data tables one by one, and a failure on one table does not stop the rest.
	 * OfflineTask is not cleared here, so stashed tasks survive a rebuild.
	 */
	public void rebuild() {
		// Rows are deleted but the tables themselves stay, unlike onUpgrade, so the cached DAOs
		// below keep working afterwards.
		try {
			TableUtils.clearTable(conn, Departments.class);
		} catch (Exception e) {
		}
		try {
			TableUtils.clearTable(conn, Resources.class);
		} catch (Exception e) {
		}
		try {
			TableUtils.clearTable(conn, DepartmentTask.class);
		} catch (Exception e) {
		}
		try {
			TableUtils.clearTable(conn, PlayLog.class);
		} catch (Exception e) {
		}
		try {
			TableUtils.clearTable(conn, Programs.class);
		} catch (Exception e) {
		}
		try {
			TableUtils.clearTable(conn, TimedTaskPrograms.class);
		} catch (Exception e) {
		}
		try {
			TableUtils.clearTable(conn, ResourceProgram.class);
		} catch (Exception e) {
		}
		try {
			TableUtils.clearTable(conn, GpsTaskPrograms.class);
		} catch (Exception e) {
		}
		try {
			TableUtils.clearTable(conn, GpsProgramsMap.class);
		} catch (Exception e) {
		}
		try {
			TableUtils.clearTable(conn, ResourceLog.class);
		} catch (Exception e) {
		}
		try {
			TableUtils.clearTable(conn, UberLog.class);
		} catch (Exception e) {
		}
	}

	/**
	 * Each DAO field starts null and is filled by its getter on the first call, then reused for
	 * the life of this helper.
	 */
	private Dao<GpsProgramsMap, String> gpsmapDao;

	public Dao<GpsProgramsMap, String> getgpsmapDao() throws SQLException {
		if (gpsmapDao == null) {
			gpsmapDao = getDao(GpsProgramsMap.class); // 你的表，通过getDao方法得到
		}
		return gpsmapDao;
	}

	private Dao<GpsTaskPrograms, String> gpstaskDao;

	public Dao<GpsTaskPrograms, String> getGpstaskDao() throws SQLException {
		if (gpstaskDao == null) {
			gpstaskDao = getDao(GpsTaskPrograms.class); // 你的表，通过getDao方法得到
		}
		return gpstaskDao;
	}

	private Dao<DepartmentTask, String> taskDao;

	public Dao<DepartmentTask, String> getTaskDao() throws SQLException {
		if (taskDao == null) {
			taskDao = getDao(DepartmentTask.class); // 你的表，通过getDao方法得到
		}
		return taskDao;
	}

	private Dao<TimedTaskPrograms, String> timedtaskDao;

	/**
	 * String key matches the department_id primary key, so a lookup by id returns the single
	 * timed-task row of that department.
	 */
	public Dao<TimedTaskPrograms, String> getTimedTaskDao() throws SQLException {
		if (timedtaskDao == null) {
			timedtaskDao = getDao(TimedTaskPrograms.class); // 你的表，通过getDao方法得到
		}
		return timedtaskDao;
	}

	private Dao<Departments, String> departmentDao;

	public Dao<Departments, String> getDepartmentDao() throws SQLException {
		if (departmentDao == null) {
			departmentDao = getDao(Departments.class); // 你的表，通过getDao方法得到
		}
		return departmentDao;
	}

	/**
	 * Void key because PlayLog has no id field; rows can be created and queried by column values,
	 * but lookups, updates and deletes by id are not available through this DAO.
	 */
	private Dao<PlayLog, Void> playLogDao;

	public Dao<PlayLog, Void> getPlayLogDao() throws SQLException {
		if (playLogDao == null) {
			playLogDao = getDao(PlayLog.class); // 你的表，通过getDao方法得到
		}
		return playLogDao;
	}

	private Dao<Programs, String> programDao;

	public Dao<Programs, String> getProgramDao() throws SQLException {
		if (programDao == null) {
			programDao = getDao(Programs.class); // 你的表，通过getDao方法得到
		}
		return programDao;
	}

	/**
	 * Void key because ResourceProgram has no id field, so the table does not stop the same
	 * program and resource pair from being inserted twice.
	 */
	private Dao<ResourceProgram, Void> resourceProgramDao;

	public Dao<ResourceProgram, Void> getResourceProgramDao()
			throws SQLException {
		if (resourceProgramDao == null) {
			resourceProgramDao = getDao(ResourceProgram.class); // 你的表，通过getDao方法得到
		}
		return resourceProgramDao;
	}

	private Dao<Resources, String> resourceDao;

	public Dao<Resources, String> getResourceDao() throws SQLException {
		if (resourceDao == null) {
			resourceDao = getDao(Resources.class); // 你的表，通过getDao方法得到
		}
		return resourceDao;
	}

	/**
	 * Void key because ResourceLog has no id field; its rows are found only by querying their
	 * column values.
	 */
	private Dao<ResourceLog, Void> resourceLogDao;

	public Dao<ResourceLog, Void> getResourceLogDao() throws SQLException {
		if (resourceLogDao == null) {
			resourceLogDao = getDao(ResourceLog.class); // 你的表，通过getDao方法得到
		}
		return resourceLogDao;
	}

	private Dao<UberLog, Void> uberLogDao;

	public Dao<UberLog, Void> getUberLogDao() throws SQLException {
		if (uberLogDao == null) {
			uberLogDao = getDao(UberLog.class); // 你的表，通过getDao方法得到
		}
		return uberLogDao;
	}

	private Dao<OfflineTask, Void> offlineTaskDao;

	public Dao<OfflineTask, Void> getOfflineTaskDao() throws SQLException {
		if (offlineTaskDao == null) {
			offlineTaskDao = getDao(OfflineTask.class); // 你的表，通过getDao方法得到
		}
		return offlineTaskDao;
	}
}
