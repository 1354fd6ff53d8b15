/*
 * Stores and serves playback programs, resource download state and play logs through one
 * process-wide instance backed by ORMLite DAOs over an SQLite database. Incoming task lists are
 * checked, given priorities and saved into per-department, timed, GPS or offline tables: XStream
 * XML for online and GPS tasks, JSON for offline ones. Reader methods rebuild Program objects from
 * those rows and check each source file on disk. The in-memory lists programs and gpsPrograms hold
 * what is currently loaded and are locked by synchronizing on the list objects. Log rows are
 * opened at a start time and closed by the next start or stop through the shared static lastTick.
 */
package com.dordador.dataStorage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.thoughtworks.xstream.XStream;
import com.dordador.contract.model.Department;
import com.dordador.contract.model.Layer;
import com.dordador.contract.model.PlayDordadorTask;
import com.dordador.contract.model.Program;
import com.dordador.contract.model.Program_dto;
import com.dordador.contract.model.ProgramsTask;
import com.dordador.contract.model.ProgramsTask_dto;
import com.dordador.contract.model.Source;
import com.dordador.contract.model.TaskItem;
import com.dordador.contract.model.TaskItem_dto;
import com.dordador.contract.model.UserDepartment;
import com.dordador.contract.yzd.IDataStorageService;
import com.dordador.screen.UberActivity;
import com.dordador.service.CardService;
import com.dordador.service.TaskMessageReceiver;
import com.dordador.util.Servant;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DataStorage implements IDataStorageService {
	private final String rs_tag = "DataStorage";
	/**
	 * Created lazily by getDataStorage and then returned to every caller.
	 */
	private static DataStorage instance;
	/**
	 * Start time in ms of the log row that is currently open; the next start or stop closes the
	 * row whose date_start equals it. A value of 0 (set by StopProgramLog) or any value not above
	 * recent means no row is open. The field is static and shared by the play-log and uber-log
	 * methods.
	 */
	private static long lastTick;
	/**
	 * Computed once at class load; the logging methods treat any tick below it as not a real clock
	 * reading.
	 */
	private static final long recent = Servant.recent();
	/**
	 * Codes returned by addTask, addGpsTask and timedTaskMovetoTask; they are plain static ints,
	 * so callers compare them by value.
	 */
	public static class AddTaskResult {
		public static int AddNormal = 0;
		public static int AddAbnormal = 1;
		public static int AddErrorItemIsNull = 2;
		public static int ErrorNoneofDepartment = 3;
		public static int ErrorXStreamToTask = 4;
		public static int ErrorTopDepartmentHasnoProgram = 5;
		public static int ErrorGetAnException = 6;
		public static int AddErrorProgramIsNull = 7;
		public static int AddError = 8;
	};

	/**
	 * Passed into every PlayLog row that saveProgramLog creates.
	 */
	public static final int START_SCREENING = 1000;
	/**
	 * Programs loaded for normal playback. Every shown read or change locks this list object, so
	 * the reference must stay the same object for the lock to hold.
	 */
	private volatile List<Program> programs;
	/**
	 * GPS-triggered programs, locked the same way; getGpsPrograms hands out this live list.
	 */
	private volatile List<Program> gpsPrograms;

	private DBHelper dbHelper;
	/**
	 * Application context from getDataStorage, used for save paths, area checks and broadcasts.
	 */
	private Context dctx;

	private Dao<Departments, String> departmentDao;
	private Dao<ResourceProgram, Void> resourceProgramDao;
	private Dao<Resources, String> resourceDao;
	private Dao<PlayLog, Void> playLogDao;
	private Dao<DepartmentTask, String> taskDao;
	private Dao<TimedTaskPrograms, String> timedtaskDao;
	private Dao<Programs, String> programDao;
	private Dao<GpsTaskPrograms, String> gpstaskDao;
	private Dao<GpsProgramsMap, String> gpsmapDao;
	private Dao<ResourceLog, Void> resourceLogDao;
	private Dao<UberLog, Void> uberLogDao;
	private Dao<OfflineTask, Void> offlineTasksDao;

	/**
	 * If any DAO lookup throws, the DAOs after it stay unset and the reference-count reset is
	 * skipped; the error is only logged.
	 */
	private DataStorage(Context ctx) {
		Log.i(rs_tag, "dataStorage Thread:" + Thread.currentThread().getId());

		// The lists are created before database setup, so they exist even when DAO creation fails.
		programs = new ArrayList<Program>();
		gpsPrograms = new ArrayList<Program>();
		dbHelper = new DBHelper(ctx);
		dctx = ctx;
		try {
			departmentDao = dbHelper.getDepartmentDao();
			resourceProgramDao = dbHelper.getResourceProgramDao();
			resourceDao = dbHelper.getResourceDao();
			playLogDao = dbHelper.getPlayLogDao();
			taskDao = dbHelper.getTaskDao();
			timedtaskDao = dbHelper.getTimedTaskDao();
			programDao = dbHelper.getProgramDao();
			gpstaskDao = dbHelper.getGpstaskDao();
			gpsmapDao = dbHelper.getgpsmapDao();
			resourceLogDao = dbHelper.getResourceLogDao();
			uberLogDao = dbHelper.getUberLogDao();
			offlineTasksDao = dbHelper.getOfflineTaskDao();
			// 重置所有资源的引用计数为0
			UpdateBuilder<Resources, String> ub = resourceDao.updateBuilder();
			// With no where clause this update sets every Resources row to 0.
			// allResourcesDownloaded sets verified files back to 1, and cleanUpNotUse deletes rows
			// still at 0.
			ub.updateColumnValue("ref_count", 0);
			ub.update();
		} catch (SQLException e) {
			Log.e(rs_tag, e.getMessage());
		}
	}

	/**
	 * Keeps the application context, not the caller's, because the single instance lives as long
	 * as the class; later calls ignore their argument.
	 */
	public static DataStorage getDataStorage(Context context) {
		if (instance == null) {
			instance = new DataStorage(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 保存离线节目单
	 * 
	 * @param send
	 */
	public void addOfflineTask(final String send) {

		// Parses a JSON task, prepares each item's program, fills in the local source paths and,
		// if any program survives, replaces the stored offline task and sends a broadcast. Empty
		// input and a task without items return before anything changes. A null program or a bad
		// source id returns after clearPrograms, so the in-memory list is left empty or partly
		// refilled and nothing is written to the database. Exceptions are printed and swallowed.
		if (send == null || send.isEmpty()) {
			return;
		}
		Log.i(rs_tag, "add offline task: " + send);
		final String dirpath = Servant.getSavePathInternal(dctx);

		try {

			PlayDordadorTask playxixuntask = CardService.mapper.readValue(send, PlayDordadorTask.class);
			if (playxixuntask == null || playxixuntask.task == null || playxixuntask.task.items.size() < 1) {
				return;
			}
			Log.i(rs_tag, "initialize ok");
			ProgramsTask programstask = playxixuntask.task;
			// A missing department gets empty fields and priority 0, so setDepartmentPriority
			// below receives a non-null id.
			if (programstask._department == null) {
				programstask._department = new UserDepartment();
				programstask._department._company = "";
				programstask._department._id = "";
				programstask._department.name = "";
				programstask._department.priority = 0;

			}

			/* 兼容新旧版本节目 */
			clearPrograms();
			// Walks from the last item back so that items.remove(i) only shifts entries already
			// visited. Each kept program gets its original index as priority: items [A, B with no
			// layers, C] give C=2, A=0, and B is dropped.
			for (int i = programstask.items.size() - 1; i >= 0; i--) {
				if (programstask.items.get(i)._program == null) {
					return;
				}
				programstask.items.get(i)._program.downloaded = true;
				if (programstask.items.get(i)._program.layers == null || programstask.items.get(i)._program.layers.size() < 1) {
					programstask.items.remove(i);
					continue;
				} else {
					programstask.items.get(i)._program.priority = i;
					programstask.items.get(i)._program.repeat = programstask.items.get(i).repeatTimes;
					if (programstask.items.get(i).schedules == null || programstask.items.get(i).schedules.size() == 0) {
						Log.i(rs_tag, "schedule is null");
					} else {
						programstask.items.get(i)._program.schedules = programstask.items.get(i).schedules;
					}

					// Resets per-run playback and download state and links the program to this
					// task's cmdId and item id.
					programstask.items.get(i)._program.round_count = 0;
					programstask.items.get(i)._program.blockDownload = false;
					programstask.items.get(i)._program.commandId = programstask.cmdId;
					programstask.items.get(i)._program.progressId = programstask.items.get(i)._id;
					programstask.items.get(i)._program.downloaded = false;
					// The item's version is copied before versionCast runs, so the simple/advanced
					// choice below uses the version as received.
					programstask.items.get(i).version = programstask.items.get(i)._program.version;
					programstask.items.get(i)._program.__v = 1;
					programstask.items.get(i)._program.versionCast();
					programstask.items.get(i)._program.LastSource();
					programstask.items.get(i)._program.fixSchedule();
					programstask.items.get(i)._program.findLongestLayer();
					// Version 2 marks the program simple; every other version marks it advanced.
					if (programstask.items.get(i).version == 2)
						programstask.items.get(i)._program.program_type = "simple";
					else
						programstask.items.get(i)._program.program_type = "advanced";
					// The program joins the shared list before its source paths are checked below.
					addProgram(programstask.items.get(i)._program);
				}
				// Reached only for kept items, because removed ones hit continue.
				List<Layer> layers = programstask.items.get(i)._program.layers;
				for (int k = 0; k < layers.size(); k++) {
					for (int j = 0; j < layers.get(k).sources.size(); j++) {
						// The source id is appended with no separator, so the save path must end
						// in one. Otherwise, for example "/d" plus "x" gives "/dx", which
						// isInsideDir rejects for every source.
						String localPath = dirpath + layers.get(k).sources.get(j).id;
						// An id that resolves outside the directory, for instance one containing
						// ../, stops the whole task.
						if (!isInsideDir(dirpath, localPath)) {
							Log.w(rs_tag, "invalid source id: " + layers.get(k).sources.get(j).id);
							return;
						}
						layers.get(k).sources.get(j).localPath = localPath;
					}
				}
			}
			// Only a task that produced at least one program replaces the stored data.
			if (programs.size() > 0) {// 存到数据库
				setDepartmentPriority(programstask._department._id, programstask._department.priority);
				// Saving an offline task empties all department tasks and removes the USB program,
				// so afterwards only the offline task is stored for playback.
				TableUtils.clearTable(taskDao.getConnectionSource(), DepartmentTask.class);
				clearUSBprogram(dctx);
				// 将节目单存入数据库
				String tasktext = CardService.mapper.writeValueAsString(programstask);
				Log.i(rs_tag, "setOfflineTask:" + tasktext);
				// The offline table holds at most one row: it is emptied before the new row is
				// created, and initOfflineTask reads only the first row.
				if (offlineTasksDao.countOf() > 0) {
					Log.i(rs_tag, "清除tb_offline_task");
					TableUtils.clearTable(offlineTasksDao.getConnectionSource(), OfflineTask.class);
				}
				OfflineTask offlinetask = new OfflineTask(programstask._id, tasktext);
				offlineTasksDao.create(offlinetask);

				// Explicit broadcast to a single package, telling it the offline program list is
				// ready.
				Intent i = new Intent();
				i.setAction("com.dordador.offline_program_ok");
				i.setPackage("com.dordador.xixunplayer");
				dctx.sendBroadcast(i);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Compares canonical paths, so ../ segments and symlinks are resolved first. The added
	 * trailing separator stops a sibling such as /a/bc from matching the base /a/b. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Rebuilds the in-memory list from the single stored offline task and returns true on success.
	 * It returns false when there is no row, the JSON parses to null, or anything throws. No
	 * preparation is repeated here; the programs keep the fields addOfflineTask saved.
	 */
	public boolean initOfflineTask() {
		Log.i(rs_tag, "getOfflineTask");
		try {
			List<OfflineTask> temp = offlineTasksDao.queryForAll();
			if (temp != null && !temp.isEmpty()) {
				OfflineTask str = temp.get(0);
				String txt = "";
				if (str != null) {
					txt = str.getprogram_text();
					if (txt != null) {
						Log.i(rs_tag, txt);
					}
				}
				ProgramsTask p = CardService.mapper.readValue(txt, ProgramsTask.class);
				if (p == null) {
					return false;
				}

				clearPrograms();
				// addOfflineTask saved the items in their original order, so adding them in
				// reverse reproduces the sequence it built in memory.
				for (int i = p.items.size() - 1; i >= 0; i--) {
					addProgram(p.items.get(i)._program);
				}

				return true;

			} else {
				Log.i(rs_tag, "获取离线任务为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void removeOfflineTask() {
		try {
			Log.i(rs_tag, "清除tb_offline_task");
			TableUtils.clearTable(offlineTasksDao.getConnectionSource(), OfflineTask.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decodes the top department's stored task XML into fresh Program objects ready for download.
	 * It returns null when there is no department, no task row or no text. If decoding or a later
	 * step throws, it returns whatever was built so far: null if decoding failed, otherwise a
	 * possibly partial list.
	 */
	public List<Program> getUnDownloadPrograms() {
		List<Program> p = null;
		Department dpms = null;
		try {
			dpms = getTopDepartment();
			if (dpms == null) {
				return null;
			}
			DepartmentTask ts = taskDao.queryForId(dpms.departmentId);
			if (ts == null) {
				return null;
			}
			String xml = ts.gettask_text();
			if (xml == null) {
				Log.w(rs_tag, "has no any program of the department:" + dpms.departmentId);
				return null;
			}
			XStream xs = new XStream();
			xs.autodetectAnnotations(true);
			// Lets XStream create classes under these two package prefixes when decoding.
			xs.allowTypesByWildcard(new String[] { "com.dordador.**", "cn.mivavan.**" });
			ProgramsTask programstask = (ProgramsTask) xs.fromXML(xml);
			Log.i(rs_tag, "xstream tasktext finish");

			p = new LinkedList<Program>();
			final List<String> sourcesId = new LinkedList<String>();

			Iterator<TaskItem> it1 = programstask.items.iterator();
			while (it1.hasNext()) {
				TaskItem item = it1.next();
				Program pro = item._program;
				// Copies priority, repeat count and schedules from the item, and resets the
				// download flags for this run.
				pro.priority = item.priority;
				pro.repeat = item.repeatTimes;
				pro.schedules = item.schedules;
				pro.round_count = 0;
				pro.blockDownload = false;
				pro.commandId = programstask.cmdId;
				pro.progressId = item._id;
				pro.downloaded = false;
				pro.version = item._program.version;
				pro.program_type = "Program";
				pro.task_id = programstask._id;
				pro.task_name = programstask.name;
				pro.isInsert = false;
				// Called only for its side effects: it marks sources already on disk, sets their
				// ref_count to 1 and adds the sizes of missing files to needDiskspace. The boolean
				// result is dropped.
				allResourcesDownloaded(pro);
				Log.i(rs_tag, "checked ok");
				// 将 已经存在的首个source记录下来,避免下载重复
				Iterator<Layer> ill = pro.layers.iterator();
				while (ill.hasNext()) {
					Iterator<Source> is = ill.next().sources.iterator();
					while (is.hasNext()) {
						Source e = is.next();
						e.downloadIgnore = false;
						Iterator<String> currentId = sourcesId.iterator();
						while (currentId.hasNext()) {
							if (currentId.next().equals(e.id)) {
								e.downloadIgnore = true;
								break;
							}
						}
						if (!e.downloadIgnore) {
							sourcesId.add(e.id);
						}
					}
				}
				p.add(pro);
				sourcesId.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(rs_tag, "error in getUnDownloadPrograms");
			e.printStackTrace();
		}
		return p;

	}

	/**
	 * Works like getUnDownloadPrograms but reads the first GPS task row. Repeat is forced to 1,
	 * the type is set to "gps", and no command, task or schedule fields are copied.
	 */
	public List<Program> getUnDownloadGpsPrograms() {
		List<Program> p = null;

		final List<String> sourcesId = new LinkedList<String>();
		try {

			GpsTaskPrograms tt = gpstaskDao.queryBuilder().queryForFirst();
			if (tt == null) {
				return null;
			}
			String xml = tt.getprogram_text();
			if (xml == null) {
				Log.w(rs_tag, "has no any gpstask:");
				return null;
			}
			XStream xs = new XStream();
			xs.autodetectAnnotations(true);
			xs.allowTypesByWildcard(new String[] { "com.dordador.**", "cn.mivavan.**" });
			ProgramsTask programstask = (ProgramsTask) xs.fromXML(xml);

			p = new LinkedList<Program>();

			Iterator<TaskItem> it1 = programstask.items.iterator();
			while (it1.hasNext()) {
				TaskItem item = it1.next();
				Program pro = item._program;
				pro.priority = item.priority;
				pro.repeat = 1;
				pro.round_count = 0;
				pro.blockDownload = false;
				pro.downloaded = false;
				pro.program_type = "gps";
				allResourcesDownloaded(pro);
				// 记录已出现过的Source，避免重复下载
				Iterator<Layer> ill = pro.layers.iterator();
				while (ill.hasNext()) {
					Iterator<Source> is = ill.next().sources.iterator();
					while (is.hasNext()) {
						Source e = is.next();
						e.downloadIgnore = false;
						Iterator<String> currentId = sourcesId.iterator();
						while (currentId.hasNext()) {
							if (currentId.next().equals(e.id)) {
								e.downloadIgnore = true;
								break;
							}
						}
						if (!e.downloadIgnore) {
							sourcesId.add(e.id);
						}
					}
				}
				p.add(pro);
				sourcesId.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(rs_tag, "error in getUnDownloadPrograms");
			e.printStackTrace();
		}
		return p;

	}

	/**
	 * Checks and stores a normal task, returning an AddTaskResult code. Items without layers are
	 * dropped and each kept program's priority is set to its original index. A null program
	 * returns at once, but items after it have already been changed. The department is forced to
	 * id "" with priority 0 and compared with the top stored department: none gives AddNormal; a
	 * top priority of 0 or less gives AddNormal and removes the offline task; a higher one gives
	 * AddAbnormal. A failed write gives AddError.
	 */
	@Override
	public int addTask(final ProgramsTask t) {
		
		if (t == null) {
			return AddTaskResult.AddErrorItemIsNull;
		}
		//按照t的条目优先级设定节目单
		if (t.items == null || t.items.size() < 1) {
			return AddTaskResult.AddErrorItemIsNull;
		}

		for (int i = t.items.size() - 1; i >= 0; i--) {
			if (t.items.get(i)._program == null) {
				return AddTaskResult.AddErrorProgramIsNull;
			}
			if (t.items.get(i)._program.layers == null || t.items.get(i)._program.layers.size() < 1) {
				t.items.remove(i);
			} else {
				t.items.get(i)._program.priority = i;
			}
		}
		
		if (t.items.size() < 1) {
			return AddTaskResult.AddErrorItemIsNull;
		}
		
		// Set before storing, and kept whether or not the store succeeds.
		UberActivity.interrupt = t.insert;// 如果是insert就强制中断当前节目
		Log.i(rs_tag, "to add task");

		if (t._department == null) {
			t._department = new UserDepartment();
			t._department._company = "";
			t._department.name = "";
		}
		// Overrides any supplied department, so every task is stored under the same key, which
		// getTask reads back.
		t._department._id = "";
		t._department.priority = 0;

		setDepartmentPriority(t._department._id, t._department.priority);
		/* 获取一个优先级最高的部门 */
		Department topd = getTopDepartment();
		// Null means no department row could be read, even after the upsert above.
		if (topd == null) {/* 说明第一次添加任务 */
			return setTaskText(t) ? AddTaskResult.AddNormal : AddTaskResult.AddError;
		} else if (topd.department_priority <= t._department.priority) {/* 说明是正常的状态的节目单 */
			if (setTaskText(t)) {
				removeOfflineTask();// 清除离线节目单
				return AddTaskResult.AddNormal;
			} else
				return AddTaskResult.AddError;
		} else {/*
				 * 说明是有下属部门的临时下发的节目单
				 */
			return setTaskText(t) ? AddTaskResult.AddAbnormal : AddTaskResult.AddError;
		}
	}

	/**
	 * Uses the same item checks and priority numbering as addTask, without department handling,
	 * the interrupt flag or offline cleanup; storage goes through setGpsTaskText.
	 */
	public int addGpsTask(final ProgramsTask t) {
		if (t == null) {
			return AddTaskResult.AddErrorItemIsNull;
		}

		if (t.items == null || t.items.size() < 1) {
			return AddTaskResult.AddErrorItemIsNull;
		}

		for (int i = t.items.size() - 1; i >= 0; i--) {
			if (t.items.get(i)._program == null) {
				return AddTaskResult.AddErrorProgramIsNull;
			}
			if (t.items.get(i)._program.layers == null || t.items.get(i)._program.layers.size() < 1) {
				t.items.remove(i);
			} else {
				t.items.get(i)._program.priority = i;
			}
		}

		if (t.items.size() < 1) {
			return AddTaskResult.AddErrorItemIsNull;
		}

		Log.i(rs_tag, "to add gps task");
		return setGpsTaskText(t) ? AddTaskResult.AddNormal : AddTaskResult.AddError;
	}

	/**
	 * Serializes the task to XML and upserts it by department id. It goes into the department task
	 * table when executeDate is null and into the timed task table otherwise. Returns false only
	 * on SQLException.
	 */
	private boolean setTaskText(ProgramsTask programs_task) {
		try {
			XStream xs = new XStream();
			xs.autodetectAnnotations(true);
			String task_text = xs.toXML(programs_task);
			if (programs_task.executeDate == null) {
				if (taskDao.idExists(programs_task._department._id)) {
					UpdateBuilder<DepartmentTask, String> ub = taskDao.updateBuilder();
					ub.where().eq("department_id", programs_task._department._id);
					ub.updateColumnValue("task_text", task_text);
					ub.update();
				
				} else {
					DepartmentTask task = new DepartmentTask(programs_task._department._id, task_text);
					taskDao.create(task);
				}
				return true;
			}

			// Keyed by department id, so a newer timed task for a department replaces the older
			// one.
			if (timedtaskDao.idExists(programs_task._department._id)) {
				UpdateBuilder<TimedTaskPrograms, String> ub = timedtaskDao.updateBuilder();
				ub.where().eq("department_id", programs_task._department._id);
				ub.updateColumnValue("task_text", task_text);
				ub.update();
			} else {
				TimedTaskPrograms ttp = new TimedTaskPrograms(programs_task._department._id, task_text);
				timedtaskDao.create(ttp);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i(rs_tag, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * When any row exists, the update has no where clause and rewrites program_text in every row;
	 * otherwise one row with an empty id is created.
	 */
	private boolean setGpsTaskText(ProgramsTask programs_task) {
		try {
			XStream xs = new XStream();
			xs.autodetectAnnotations(true);
			String task_text = xs.toXML(programs_task);

			if (gpstaskDao.countOf() > 0) {
				UpdateBuilder<GpsTaskPrograms, String> ub = gpstaskDao.updateBuilder();
				ub.updateColumnValue("program_text", task_text);
				ub.update();
			} else {
				GpsTaskPrograms ttp = new GpsTaskPrograms("", task_text);
				gpstaskDao.create(ttp);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i(rs_tag, e.toString());
			return false;
		}
		return true;
	}

	List<Program> lastInArea = null;
	List<Program> nowInArea = null;

	/**
	 * Returns a new list of the GPS programs for which Servant.isInArea is true, checked while
	 * holding the gpsPrograms lock. An exception ends the scan and returns the matches found so
	 * far.
	 */
	public List<Program> getInAreaProgram() {
		List<Program> inArea = new ArrayList<Program>();

		synchronized (gpsPrograms) {
			try {
				Iterator<Program> everyProgram = gpsPrograms.iterator();
				while (everyProgram.hasNext()) {
					Program temp = everyProgram.next();
					Log.i(rs_tag, temp.name + " is gps &");
					if (Servant.isInArea(dctx, temp)) {
						Log.i(rs_tag, temp.name + " is in area");
						inArea.add(temp);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return inArea;
	}

	/**
	 * Copies the list under its lock, sorts it by ascending priority and expands each program
	 * repeat times into a play sequence, numbering the positions in timed. For example, A
	 * (priority 0, repeat 2) and B (priority 1, repeat 1) give [A, A, B]. The single A object ends
	 * with timed 1 and B with 2. A program whose repeat is 0 or less is left out.
	 */
	public List<Program> getDownloadedPrograms() {
		Log.i(rs_tag, "to get downloaded program");
		List<Program> tempPrograms; // 临时列表
		synchronized (this.programs) {
			tempPrograms = new ArrayList<Program>(this.programs);
		}

		Comparator programCompare = new Comparator<Program>() {

			public int compare(Program p1, Program p2) {

				// 这里制定 左小 右大
				return p1.priority - p2.priority;
			}

		};
		Collections.sort(tempPrograms, programCompare);
		List<Program> extent = new ArrayList<Program>();
		int index = 0;
		int timed = 0;
		while (index < tempPrograms.size()) {
			for (int k = 0; k < tempPrograms.get(index).repeat; k++) {
				tempPrograms.get(index).timed = timed;
				extent.add(tempPrograms.get(index));
				timed++;
			}

			index++;
		}
		Log.i(rs_tag, "extent.size:" + extent.size());
		return extent;
	}

	public int countPrograms(int policy) {
		
		if (this.programs == null) {
			return 0;
		}
		
		return this.programs.size();
	}

	/**
	 * Promotes the top department's timed task to its current task by clearing executeDate, so
	 * setTaskText writes to the department task table, and then deleting the timed row. Each
	 * failure returns its own AddTaskResult code; success returns AddNormal.
	 */
	public int timedTaskMovetoTask() {
		try {
			// 获取一个优先级最高的部门
			Departments d = departmentDao.queryBuilder().orderBy("department_priority", false).queryForFirst();

			if (d == null) {
				Log.w(rs_tag, "has no any department in .db");
				return AddTaskResult.ErrorNoneofDepartment;
			}
			TimedTaskPrograms tt = timedtaskDao.queryForId(d.getdepartment_id());
			if (tt == null) {
				return AddTaskResult.ErrorTopDepartmentHasnoProgram;
			}
			String xml = tt.gettask_text();
			if (xml == null) {
				Log.w(rs_tag, "has no any program of the department:" + d.getdepartment_id());
				return AddTaskResult.ErrorTopDepartmentHasnoProgram;
			}

			XStream xs = new XStream();
			xs.allowTypesByWildcard(new String[] { "com.dordador.**", "cn.mivavan.**" });
			ProgramsTask programstask = (ProgramsTask) xs.fromXML(xml);
			programstask.executeDate = null;
			if (!setTaskText(programstask)) {
				return AddTaskResult.AddError;
			}

			// Deletes by the department id inside the decoded task, which is the key setTaskText
			// just wrote.
			timedtaskDao.deleteById(programstask._department._id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(rs_tag, "error in getUnDownloadPrograms");
			e.printStackTrace();
			return AddTaskResult.ErrorGetAnException;
		}
		return AddTaskResult.AddNormal;
	}

	// 获得到定时任务 根据优先级
	public ProgramsTask getTimedTask() {
		// Returns the decoded timed task of the highest-priority department, or null when there is
		// no department, no row, or decoding fails.
		ProgramsTask programstask = null;

		Department k = getTopDepartment();
		if (k == null) {
			return null;
		} else {
			try {
				TimedTaskPrograms tt = timedtaskDao.queryForId(k.departmentId);
				if (tt == null) {
					return null;
				}
				XStream xs = new XStream();
				xs.allowTypesByWildcard(new String[] { "com.dordador.**", "cn.mivavan.**" });
				programstask = (ProgramsTask) xs.fromXML(tt.gettask_text());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return programstask;
	}

	/**
	 * Closes the open play-log row at startTickTime, then opens a new row and makes startTickTime
	 * the new lastTick. The duration is rounded to the nearest second: 2499 ms gives 2 s and 2500
	 * ms gives 3 s. A result of 0 s leaves time_span unchanged. A failed insert leaves lastTick
	 * pointing at the row just closed.
	 */
	public void saveProgramLog(String programId, String name, long startTickTime, String type) {

		// Start times before Servant.recent() are treated as an unset clock and are not logged.
		if (startTickTime < recent) {
			Log.i("yzd_log", "start time is smaller than recent");
			return;
		}

		// Only rows opened with a valid clock are closed; lastTick of 0 after StopProgramLog skips
		// this step.
		if ((lastTick > recent)) {
			try {
				UpdateBuilder<PlayLog, Void> ub = playLogDao.updateBuilder();
				ub.where().eq("date_start", lastTick);
				ub.updateColumnValue("date_stop", startTickTime);
				long duration = startTickTime - lastTick; // 计算时间段
				long remain = duration % 1000;
				if (remain < 500) {
					duration -= remain;
				} else {
					duration += 1000 - remain;
				}
				if (duration / 1000 > 0)
					ub.updateColumnValue("time_span", duration / 1000);
				ub.update();
			} catch (Exception e) {
				Log.i("yzd_log", "end log error");
				e.printStackTrace();
			}

		}
		try {
			PlayLog pl = new PlayLog(programId, name, startTickTime, startTickTime, 0, START_SCREENING, type, TaskMessageReceiver.longitude,
					TaskMessageReceiver.latitude);
			playLogDao.create(pl);
			lastTick = startTickTime;

		} catch (Exception e) {
			Log.i("yzd_log", "start log error");
			e.printStackTrace();
		}

	}

	/**
	 * Same close-then-open sequence and rounding as saveProgramLog, but on the uber log. It writes
	 * time_span 0 when the rounded duration is under a second, and the new row also records the
	 * wall-clock time it was created. lastTick is shared with saveProgramLog, so mixing the two
	 * calls changes which start time the next close looks for.
	 */
	public void StartUberLog(String mp_name, String source_type, String source_id, String source_name, String source_property, String source_file,
			long startTickTime) {

		if (startTickTime < recent) {
			Log.i("yzd_log", "start time is smaller than recent");
			return;
		}

		if ((lastTick > recent)) {
			try {
				long duration = startTickTime - lastTick; // 计算时间段
				long remain = duration % 1000;
				if (remain < 500) {
					duration -= remain;
				} else {
					duration += 1000 - remain;
				}

				UpdateBuilder<UberLog, Void> ub = uberLogDao.updateBuilder();
				ub.where().eq("date_start", lastTick);
				ub.updateColumnValue("date_stop", startTickTime);
				if (duration / 1000 > 0)
					ub.updateColumnValue("time_span", duration / 1000);
				else
					ub.updateColumnValue("time_span", 0);
				ub.update();
			} catch (Exception e) {
				Log.i("yzd_log", "end log error");
				e.printStackTrace();
			}
		}

		try {
			long curr_time = System.currentTimeMillis();
			UberLog uberlog = new UberLog(mp_name, source_type, source_id, source_name, source_property, source_file, startTickTime, 0, 0, curr_time,
					TaskMessageReceiver.longitude, TaskMessageReceiver.latitude);
			uberLogDao.create(uberlog);
			lastTick = startTickTime;

		} catch (Exception e) {
			Log.i("yzd_log", "start log error");
			e.printStackTrace();
		}

	}

	/**
	 * With isInsert it only opens a new row and moves lastTick. Without it, it only closes the row
	 * at lastTick: the stop time is 200 ms after startTickTime, seconds are truncated and lastTick
	 * stays. For example, lastTick 10000 and start 12900 give date_stop 13100 and time_span 3.
	 */
	public void StartUberLog(String mp_name, String source_type, String source_id, String source_name, String source_property, String source_file,
			long startTickTime, boolean isInsert) {

		if (startTickTime < recent) {
			Log.i("yzd_log", "start time is smaller than recent");
			return;
		}

		if (isInsert) {
			try {
				long curr_time = System.currentTimeMillis();
				UberLog uberlog = new UberLog(mp_name, source_type, source_id, source_name, source_property, source_file, startTickTime, 0, 0,
						curr_time, TaskMessageReceiver.longitude, TaskMessageReceiver.latitude);
				uberLogDao.create(uberlog);
				lastTick = startTickTime;

			} catch (Exception e) {
				Log.i("yzd_log", "start log error");
				e.printStackTrace();
			}
		} else {
			try {
				UpdateBuilder<UberLog, Void> ub = uberLogDao.updateBuilder();
				ub.where().eq("date_start", lastTick);
				ub.updateColumnValue("date_stop", 200 + startTickTime);
				long duration = startTickTime + 200 - lastTick; // 计算时间段
				if (duration / 1000 > 0)
					ub.updateColumnValue("time_span", duration / 1000);
				else
					ub.updateColumnValue("time_span", 0);
				ub.update();
			} catch (Exception e) {
				Log.i("yzd_log", "end log error");
				e.printStackTrace();
			}

		}

	}

	/**
	 * Closes the open play-log row at the current time with truncated seconds: 1999 ms gives 1 s,
	 * and under 1 s leaves time_span as it was. It then sets lastTick to 0 so the next start
	 * closes nothing.
	 */
	public void StopProgramLog() {

		long now = System.currentTimeMillis();

		if ((lastTick > recent)) {
			try {
				UpdateBuilder<PlayLog, Void> ub = playLogDao.updateBuilder();
				ub.where().eq("date_start", lastTick);
				ub.updateColumnValue("date_stop", now);
				long duration = now - lastTick; // 计算时间段
				if (duration / 1000 > 0)
					ub.updateColumnValue("time_span", duration / 1000);
				ub.update();
			} catch (Exception e) {
				Log.i("yzd_log", "end log error");
				e.printStackTrace();
			}
		}
		lastTick = 0;
	}

	/**
	 * Replaces a program's stored position by deleting and then inserting while holding the
	 * gpsmapDao lock, which getGpsProgramMap also takes. Failures in either step are ignored, so a
	 * failed insert leaves no row.
	 */
	public void setGpsProgramMap(String programid, double lastLatitude, double lastLongitude, double lastAltitude) {
		synchronized (gpsmapDao) {
			try {
				gpsmapDao.deleteById(programid);
			} catch (Exception e) {
			}
			try {
				GpsProgramsMap map = new GpsProgramsMap(programid, lastAltitude, lastLongitude, lastLatitude);
				gpsmapDao.create(map);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns null when there is no row or the query throws.
	 */
	public GpsProgramsMap getGpsProgramMap(String programid) {
		synchronized (gpsmapDao) {
			try {
				return gpsmapDao.queryForId(programid);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 修改资源存在标识
	 * 
	 * @param id
	 * @param downloaded
	 * @param completesize
	 * @param path
	 * @param date_start
	 * @param date_finish
	 */
	public void setResourceStatus(final String id, final boolean downloaded, final int completesize, final String path, final Date date_start,
			final Date date_finish) {
		// Upserts the download state of one resource id. Existing rows get the flag and size
		// updated, dates only when non-null, and keep their stored path. New rows start with
		// ref_count 0 and the given path.
		try {
			if (resourceDao.idExists(id)) {

				UpdateBuilder<Resources, String> ub = resourceDao.updateBuilder();

				ub.where().eq("resource_id", id);
				ub.updateColumnValue("resource_downloaded", downloaded);
				ub.updateColumnValue("completed_size", completesize);
				if (date_start != null)
					ub.updateColumnValue("date_started", date_start);
				if (date_finish != null)
					ub.updateColumnValue("date_finish", date_finish);
				ub.update();

			} else {
				Resources r = new Resources(id, downloaded, completesize, 0, path, date_start, date_finish);
				resourceDao.create(r);
			}
		} catch (SQLException e) {
			Log.i(rs_tag, e.getMessage());
		}
	}

	/**
	 * 获取资源存在标识
	 * 
	 * @param id
	 * @return
	 */
	public Resources getResourceStatus(String id) {
		// Always returns a new object. It holds the defaults (not downloaded, size 0, empty path)
		// when the row is missing or the query fails; otherwise it copies size, flag and path from
		// the row.
		Resources r = new Resources(id, false, 0, 0, "", null, null);
		try {
			Resources rs = resourceDao.queryForId(id);
			if (rs != null) {
				r.setcompleted_size(rs.getcompleted_size());
				r.setresource_downloaded(rs.getresource_downloaded());
				r.setresource_path(rs.getresource_path());
			}
		} catch (SQLException e) {
			Log.i(rs_tag, e.getMessage());
		}
		return r;
	}

	/**
	 * Converts the stored task into DTO form, reading the row under the empty department id that
	 * addTask always writes. Layers and schedules are copied by reference. Returns null when no
	 * row exists; fromXML sits outside the try, so a decode failure is thrown to the caller.
	 */
	public ProgramsTask_dto getTask(String department_id) {
		XStream xstream = new XStream();
		xstream.allowTypesByWildcard(new String[] { "com.dordador.**", "cn.mivavan.**" });

		DepartmentTask tk = null;
		try {// 只获取设备绑定的团队任务,先不管部门
			tk = taskDao.queryForId("");
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(rs_tag, e.toString());
		}

		if (tk == null) {
			return null;
		}
		ProgramsTask task = (ProgramsTask) xstream.fromXML(tk.gettask_text());
		ProgramsTask_dto dto = new ProgramsTask_dto();
		dto._department = task._department;
		dto._id = task._id;
		dto.name = task.name;
		dto.items = new ArrayList<TaskItem_dto>();
		for (int i = 0; i < task.items.size(); i++) {
			TaskItem_dto item = new TaskItem_dto();
			item._program = new Program_dto();
			item._id = task.items.get(i)._id;
			item.priority = task.items.get(i).priority;
			item.repeatTimes = task.items.get(i).repeatTimes;
			item.schedules = task.items.get(i).schedules;
			item._program.departmentId = task.items.get(i)._program.departmentId;
			item._program.height = task.items.get(i)._program.height;
			item._program.width = task.items.get(i)._program.width;
			item._program.id = task.items.get(i)._program.id;
			item._program.layers = task.items.get(i)._program.layers;
			item._program.name = task.items.get(i)._program.name;
			item._program.playSourceOnTime = task.items.get(i)._program.playSourceOnTime;
			item._program.totalSize = task.items.get(i)._program.totalSize;
			item._program.version = task.items.get(i)._program.version;
			dto.items.add(i, item);
		}
		return dto;

	}

	/**
	 * Queries tb_log with a caller-supplied selection; an empty column array selects every column.
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor getPlayingLog(String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.query("tb_log", new String[] {}, whereClause, whereArgs, "", null, null);
	}

	/**
	 * Number of play-log rows, or 0 if counting throws.
	 */
	public long getCountsPlayingLog() {
		try {
			return playLogDao.countOf();
		} catch (Exception e) {

		}
		return 0;
	}

	/**
	 * Returns at most count of the oldest play-log rows by date_start (count 50 gives "limit 0,
	 * 50"), or null on failure; the caller closes the Cursor.
	 */
	public Cursor getCountPlayingLog(int count) {

		try {
			String sql = String.format("select * from tb_log order by date_start limit 0, %d", count);

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			return db.rawQuery(sql, null);
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Same as getCountPlayingLog but for tb_uber_log.
	 */
	public Cursor getCountUberLog(int count) {

		try {
			String sql = String.format("select * from tb_uber_log order by date_start limit 0, %d", count);

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			return db.rawQuery(sql, null);
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Same as getCountPlayingLog but for resource_log.
	 */
	public Cursor getCountResourceLog(int count) {

		try {
			String sql = String.format("select * from resource_log order by date_start limit 0, %d", count);

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			return db.rawQuery(sql, null);
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Deletes play-log rows whose date_start is strictly below time, so a row starting exactly at
	 * time is kept. It pairs with getCountPlayingLog, which returns the oldest rows first.
	 */
	public void removeUploadedLog(long time) {

		try {
			// 移除log
			String sql = String.format("delete from tb_log where date_start<%d", time);
			dbHelper.getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same strict cutoff as removeUploadedLog, applied to tb_uber_log.
	 */
	public void removeUploadedUberLog(long time) {

		try {
			// 移除log
			String sql = String.format("delete from tb_uber_log where date_start<%d", time);
			dbHelper.getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same strict cutoff as removeUploadedLog, applied to resource_log.
	 */
	public void removeUploadedSourceLog(long time) {

		try {
			// 移除log
			String sql = String.format("delete from resource_log where date_start<%d", time);
			dbHelper.getWritableDatabase().execSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* 移除上个月的log */
	public void removeMonthAgoLog() {

		// 31 days is 2,678,400,000 ms, more than an int can hold, so the 60000L literal keeps the
		// product in long. Only the uber log is pruned here.
		String sql2 = String.format("delete from tb_uber_log where date_start < %d", System.currentTimeMillis() - 31 * 24 * 60 * 60000L);

		try {
			dbHelper.getWritableDatabase().execSQL(sql2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Empties both the current and the timed task tables; department rows are kept.
	 */
	public void removeAllTask() {

		try {
			TableUtils.clearTable(taskDao.getConnectionSource(), DepartmentTask.class);
			TableUtils.clearTable(timedtaskDao.getConnectionSource(), TimedTaskPrograms.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}

	}

	public void clearGpsPrograms() {
		synchronized (gpsPrograms) {
			gpsPrograms.clear();
		}
	}

	/**
	 * Appends without checking for duplicates, so the same program can be added twice.
	 */
	public void addProgram(Program p) {
		Log.i(rs_tag, "to add p to programs");
		synchronized (programs) {
			programs.add(p);
		}
		Log.i(rs_tag, "add p to programs ok");
	}

	public void clearPrograms() {
		Log.i(rs_tag, "to clear programs");
		synchronized (programs) {
			programs.clear();
		}
		Log.i(rs_tag, "clear programs ok");
	}

	public void addGpsProgram(Program p) {

		synchronized (gpsPrograms) {
			gpsPrograms.add(p);
		}

	}

	public void removeAllDepartmentsFromDB() {
		try {
			TableUtils.clearTable(departmentDao.getConnectionSource(), Departments.class);
		} catch (java.sql.SQLException e) {
			Log.i(rs_tag, e.getMessage());
		}

	}

	public void removeAllLogFromDB() {
		try {
			TableUtils.clearTable(playLogDao.getConnectionSource(), PlayLog.class);
		} catch (java.sql.SQLException e) {
			Log.i(rs_tag, e.getMessage());
		}

	}

	public void removeAllResourcesFromDB() {
		try {
			TableUtils.clearTable(resourceDao.getConnectionSource(), Resources.class);
		} catch (java.sql.SQLException e) {
			Log.i(rs_tag, e.getMessage());
		}

	}

	public void removeResourceFromDB(String source_resourceID) {
		try {
			resourceDao.deleteById(source_resourceID);

		} catch (java.sql.SQLException e) {
			Log.i(rs_tag, e.getMessage());
		}

	}

	/**
	 * Scans the list in order while holding its lock and returns the first program whose id equals
	 * program_id, or null.
	 */
	public Program getProgramById(String program_id) {
		Program p = null;
		synchronized (programs) {
			Iterator<Program> ip = programs.iterator();
			while (ip.hasNext()) {
				p = ip.next();
				if (p.id.equals(program_id)) {
					return p;
				}
			}
		}

		return null;
	}

	/**
	 * Clears the in-memory list only when the removed department is the current top one, then
	 * deletes its task and department rows. Timed tasks stay; removeTimedTask deletes those.
	 */
	@Override
	public void removeTask(String department_id) {
		Department k = getTopDepartment();
		/* 清除内存中的节目列表 */
		if (k != null && k.departmentId.equals(department_id)) {
			clearPrograms();
		}

		/* 删除数据库中department_id所有的任务 */
		try {
			DeleteBuilder<DepartmentTask, String> ds = taskDao.deleteBuilder();
			ds.where().eq("department_id", department_id);
			ds.delete();
			DeleteBuilder<Departments, String> dds = departmentDao.deleteBuilder();
			dds.where().eq("department_id", department_id);
			dds.delete();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public void removeTimedTask(String department_id) {
		/* 删除数据库中department_id所有的定时任务 */
		try {
			DeleteBuilder<TimedTaskPrograms, String> ds = timedtaskDao.deleteBuilder();
			ds.where().eq("department_id", department_id);
			ds.delete();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the department with the largest department_priority as a new Department, or null
	 * when the table is empty or the query fails.
	 */
	private Department getTopDepartment() {
		try {
			Departments d = departmentDao.queryBuilder().orderBy("department_priority", false).queryForFirst();

			Department k = new Department();
			if (d == null) {
				return null;
			} else {
				k.department_priority = d.getdepartment_priority();
				k.departmentId = d.getdepartment_id();
				return k;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(rs_tag, "get the commit departemnt error");
		}
		return null;
	}

	/**
	 * Updates the priority when the id exists and inserts a new row otherwise.
	 */
	private void setDepartmentPriority(String department_id, int priority) {
		try {
			if (departmentDao.idExists(department_id)) {
				UpdateBuilder<Departments, String> ub = departmentDao.updateBuilder();
				ub.where().eq("department_id", department_id);
				ub.updateColumnValue("department_priority", priority);
				ub.update();
			} else {
				Log.i(rs_tag, "insert record:" + department_id.toString() + "," + Integer.toString(priority));
				Departments d = new Departments(department_id, priority);
				departmentDao.create(d);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.w(rs_tag, e.toString());
		}
	}

	/**
	 * Deletes the file and the row of every resource whose ref_count is still 0, meaning
	 * allResourcesDownloaded has not verified it since the reset in the constructor. A failed file
	 * delete still drops the row. Afterwards the play-log table is emptied.
	 */
	public void cleanUpNotUse() {

		try {
			List<Resources> allsource = resourceDao.queryForAll();

			Iterator<Resources> iter = allsource.iterator();
			while (iter.hasNext()) {
				Resources r = iter.next();

				if (r.getref_count() == 0) {
					// 删除文件
					try {
						File f = new File(r.getresource_path());
						if (f.exists()) {
							f.getAbsoluteFile().delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			DeleteBuilder<Resources, String> ds = resourceDao.deleteBuilder();
			ds.where().eq("ref_count", 0);
			ds.delete();
			removeAllLogFromDB();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 清理所有节目资料与数据库
	 */

	public void clearUpAll() {

		// Deletes every resource file, empties the resource and play-log tables, then removes the
		// programs folder on external storage. Each stage runs even if an earlier one failed.
		try {
			List<Resources> resources = resourceDao.queryForAll();
			Iterator<Resources> ne = resources.iterator();
			while (ne.hasNext()) {
				try {
					File f = new File(ne.next().getresource_path());
					if (f.exists()) {
						f.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only clears this local list; the table is emptied on the next line.
			resources.clear();

			TableUtils.clearTable(resourceDao.getConnectionSource(), Resources.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		removeAllLogFromDB();

		try {// 保险起见
			final File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/xixunprograms");
			DataStorage.RecursionDeleteFile(f);
		} catch (Exception e) {

		}

	}

	/**
	 * Deletes depth-first, because deleting a directory fails while it still has children. A null
	 * listFiles result is treated like an empty directory; a path that does not exist is left
	 * alone.
	 */
	public static void RecursionDeleteFile(File f) {
		if (f.isFile()) {
			f.getAbsoluteFile().delete();
			return;
		}
		if (f.isDirectory()) {
			File[] childFile = f.listFiles();
			if (childFile == null || childFile.length == 0) {
				f.getAbsoluteFile().delete();
				return;
			}
			for (File childF : childFile) {
				RecursionDeleteFile(childF);
			}
			f.getAbsoluteFile().delete();
		}
	}

	/**
	 * Moves every file in the tree into save_path and drops the text from the last dot on, so
	 * x/y/clip.mp4 becomes save_path/clip. Files with no dot, or only a leading dot, stay where
	 * they are, and directories are not removed.
	 */
	public static void loopRenameExternalFile(File f, String save_path) {
		if (f.isFile()) {

			int idx = f.getName().lastIndexOf(".");

			if (idx > 0) {
				String name = f.getName().substring(0, idx);
				f.renameTo(new File(save_path + "/" + name));
			}

			return;
		}

		if (f.isDirectory()) {
			File[] childFile = f.listFiles();
			if (childFile == null || childFile.length == 0) {
				return;
			}
			for (File childF : childFile) {
				loopRenameExternalFile(childF, save_path);
			}
		}
	}

	/**
	 * 判断节目，资源是否都已经下载完成
	 * 
	 * @param p
	 * @return
	 */
	public boolean allResourcesDownloaded(Program p) {

		// Returns true only when every source is present. A source with size 0 or less counts as
		// present. Otherwise it counts only if its Resources row exists and the file length equals
		// size; that also sets ref_count to 1 and marks the source. Each missing or incomplete
		// file adds its size to needDiskspace. A query exception marks the source missing without
		// adding its size.
		Iterator<Layer> ill = p.layers.iterator();
		boolean resource_downloaded = true;
		while (ill.hasNext()) {
			Iterator<Source> is = ill.next().sources.iterator();
			while (is.hasNext()) {
				Source so = is.next();
				try {
					if (so.size <= 0) {
						so.resource_downloaded = true;// 没有长度大小的视为已经存在
						continue;
					}
					Resources sr = resourceDao.queryForId(so.id);
					if (sr != null) {
						File f;
						Log.i(rs_tag, "get source:" + sr.getresource_path());
						f = new File(sr.getresource_path());
						if (f.exists() && (f.length() == so.size)) {// 已存在且文件完整
							Log.i(rs_tag, "exist:" + sr.getresource_path());
							sr.setref_count(1);
							resourceDao.update(sr);
							so.resource_downloaded = true;
							continue;
						} else {// 本地文件丢失或没有下载完全
							Log.i(rs_tag, "not exist:" + sr.getresource_path());
							p.needDiskspace += so.size;
						}
					} else {// resources表中一条记录都没有
						p.needDiskspace += so.size;
					}
				} catch (Exception e) {
				}
				resource_downloaded = false;
			}
		}
		return resource_downloaded;
	}

	/**
	 * Keeps a single USB program by emptying the table before inserting the new row. Returns false
	 * on any failure, which may come after the table was already cleared.
	 */
	public boolean setUSBProgram(Program program) {
		try {
			XStream xs = new XStream();
			xs.autodetectAnnotations(true);
			String program_text = xs.toXML(program);
			/* 一直保存一个最新的 */
			TableUtils.clearTable(programDao.getConnectionSource(), Programs.class);
			Programs p = new Programs(program.id, program_text);
			programDao.create(p);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Decodes the first stored USB program and sets its type to "usb"; returns null when none is
	 * stored or decoding fails.
	 */
	public Program getUSBProgram() {
		try {
			Log.i(rs_tag, "to get usb program");
			Programs p = programDao.queryBuilder().queryForFirst();

			if (p == null) {
				return null;
			} else {
				XStream xs = new XStream();
				xs.allowTypesByWildcard(new String[] { "com.dordador.**", "cn.mivavan.**" });
				Program pro = (Program) xs.fromXML(p.getprogram_text());
				pro.program_type = "usb";
				return pro;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes the stored USB program row and the usbProgram folders under both the internal and
	 * the external save paths, ignoring every failure.
	 */
	public void clearUSBprogram(Context mContext) {

		try {
			TableUtils.clearTable(programDao.getConnectionSource(), Programs.class);
		} catch (Exception e) {

		}
		try {
			String path_program = Servant.getSavePathInternal(mContext) + "usbProgram";
			File f = new File(path_program);

			DataStorage.RecursionDeleteFile(f);
		} catch (Exception e) {

		}

		try {/* 移除外置存储的所有资源文件 */
			String path_program = Servant.getSavePathExternal() + "usbProgram";
			File f = new File(path_program);
			DataStorage.RecursionDeleteFile(f);
		} catch (Exception e) {

		}

	}

	/**
	 * Adds up time_span over every play-log row of the program while holding the playLogDao lock.
	 * Rows that fail to read are skipped, and a failed query returns the total so far.
	 */
	public int getPlayedSeconds(String programId) {
		int totalSeconds = 0;
		// 获得一个节目的播放数据
		synchronized (playLogDao) {
			try {
				QueryBuilder<PlayLog, Void> qb = playLogDao.queryBuilder();
				qb.where().eq("program_id", programId);
				List<PlayLog> pl = qb.query();
				Iterator<PlayLog> iterator = pl.iterator();
				while (iterator.hasNext()) { // 将一个id的所有log都累计起来
					try {
						totalSeconds += iterator.next().gettime_span();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return totalSeconds;
	}

	/**
	 * Returns the live list; code that iterates it should synchronize on it, as getInAreaProgram
	 * does.
	 */
	public List<Program> getGpsPrograms() {

		return gpsPrograms;
	}

	/**
	 * Empties both in-memory lists and leaves all database rows untouched.
	 */
	public void deleteAllPrograms() {

		clearPrograms();
		clearGpsPrograms();

	}

}
