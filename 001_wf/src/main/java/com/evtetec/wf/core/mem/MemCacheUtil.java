/*
 * Keeps engine state between calls in static concurrent maps shared by every thread. It holds open
 * running data per workid and user, edit locks per track, batch locks per workid, and end markers
 * with archive suffix per workid. OpenInstance reads with getOpen, locks with lock and stores with
 * putOpen. afterSave, closeForOpen, removeOpen and removeByWorkid decide which cached copies
 * survive a save, close or failure. Lock releases use the two-argument remove, so a lock goes only
 * while the given user holds it, and lock is synchronized so its check and set happen together.
 */
package com.evtetec.wf.core.mem;

import com.evtetec.wf.config.HZResourceBundle;
import com.evtetec.wf.core.management.InstanceManagement;
import com.evtetec.wf.core.runtime.RunningData;
import com.evtetec.wf.entity.db.DBTrack;
import com.evtetec.wf.entity.user.impl.AuthUserImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 引擎在调用之间保存在内存中的数据:打开的实例(每个用户一份运行数据)、轨迹的编辑锁、批量事务锁、实例的结束标记
 */
public class MemCacheUtil {
	// workid -> (userid -> 运行数据)
	private static final Map<String, Map<String, RunningData>> OPEN = new ConcurrentHashMap<String, Map<String, RunningData>>();
	// trackid -> 持有编辑锁的userid
	private static final Map<String, String> LOCKS = new ConcurrentHashMap<String, String>();
	// workid -> 持有批量锁的userid
	private static final Map<String, String> BATCH = new ConcurrentHashMap<String, String>();
	// workid -> 结束实例的归档表后缀
	private static final Map<String, String> END = new ConcurrentHashMap<String, String>();

	/**
	 * 结束用户对实例的打开,释放其锁;已写入数据库却从未被用户保存过的新建实例返回其数据源标识(调用者删除实例),
	 * 否则null(只在内存中的新建实例随关闭丢弃)
	 */
	public static String closeForOpen(String workid, String trackid, String userid) {
		// The user string is converted through AuthUserImpl, and its auth id is the key used for
		// both the cached data and the locks.
		String uid = AuthUserImpl.getAuthUserByStr(userid).getAuthId();
		Map<String, RunningData> m = OPEN.get(workid);
		RunningData rd = m == null ? null : m.remove(uid);
		// The given track's lock is released even when no running data is cached for the user.
		if (trackid != null) {
			LOCKS.remove(trackid, uid);
		}
		if (rd != null) {
			unLockTracks(rd, uid);
			if (rd.isNewDoc() == 0 && rd.isInDB()) {
				return rd.getInitData().getFlowIdentifier();
			}
		}
		return null;
	}

	public static String closeForOpen(String workid, String trackid, String userid, String tenantid) {
		// tenantid is ignored.
		return closeForOpen(workid, trackid, userid);
	}

	/**
	 * 批量事务失败后释放批量锁,workids为"w1;w2;";未保存的批量在内存中改变过这些实例,其运行数据一并作废(下次从数据库读取)
	 */
	public static void unLockForBatch(String workids) {
		// "w1;w2;" splits into w1 and w2; the trailing ";" adds no empty id.
		for (String id : workids.split(";")) {
			removeByWorkid(id);
		}
	}

	public static boolean checkInstanceIsHaveEndFlagFromMem(String workid) {
		return END.containsKey(workid);
	}

	public static String getSuffix(String workid) {
		String suffix = END.get(workid);
		// afterSave stores an empty suffix for ended flows, so those return "" until moveToEnd
		// records the real suffix.
		if (suffix == null && HZResourceBundle.getInstance().isMoveEndInstanceDataToOtherTable()) {
			// 内存中没有后缀(如重启后):开关打开时结束的实例都已移入归档表
			return InstanceManagement.END_SUFFIX;
		}
		return suffix == null ? "" : suffix;
	}

	/**
	 * 实例已移入归档表(表名加后缀suffix):内存中只留结束标记
	 */
	public static void moveToEnd(String workid, String suffix) {
		// removeByWorkid clears the end marker too, so the marker must be stored after it.
		removeByWorkid(workid);
		END.put(workid, suffix);
	}

	/**
	 * 清除实例在内存中的全部数据
	 */
	public static void removeByWorkid(String workid) {
		// Every user's locks on this instance's tracks are released along with the cached copies.
		Map<String, RunningData> m = OPEN.remove(workid);
		if (m != null) {
			for (Map.Entry<String, RunningData> e : m.entrySet()) {
				unLockTracks(e.getValue(), e.getKey());
			}
		}
		BATCH.remove(workid);
		END.remove(workid);
	}

	public static void removeByWorkid(String workid, String tenantid) {
		removeByWorkid(workid);
	}

	public static void removeByWorkid(String[] workids, String tenantid) {
		for (String workid : workids) {
			removeByWorkid(workid);
		}
	}

	/**
	 * 用户打开的实例,没有时为null
	 */
	public static RunningData getOpen(String workid, String userid) {
		Map<String, RunningData> m = OPEN.get(workid);
		return m == null ? null : m.get(userid);
	}

	public static void putOpen(RunningData rd) {
		// The key is the current user's userid, so a user has at most one copy per instance.
		OPEN.computeIfAbsent(rd.getWork().getId(), k -> new ConcurrentHashMap<String, RunningData>())
				.put(rd.getCurUser().getUserid(), rd);
	}

	/**
	 * 用户的这份运行数据不再可用(操作失败后内存中的对象已改变),下次从数据库读取
	 */
	public static void removeOpen(RunningData rd) {
		Map<String, RunningData> m = OPEN.get(rd.getWork().getId());
		if (m != null) {
			// The two-argument remove drops the entry only while it is still this object, keeping
			// any copy stored since.
			m.remove(rd.getCurUser().getUserid(), rd);
		}
	}

	/**
	 * 给用户加当前轨迹的编辑锁(batch时同时加批量锁);被其他用户锁定时不加锁,返回锁定的用户
	 */
	public static synchronized String lock(RunningData rd, boolean batch) {
		String userid = rd.getCurUser().getUserid();
		String workid = rd.getWork().getId();
		// A batch lock held by another user blocks even a free track; for example, when B holds
		// the batch lock on W, A gets "B" back. With no batch holder, or with this user as holder,
		// the track lock decides.
		String holder = BATCH.get(workid);
		if (holder == null || holder.equals(userid)) {
			holder = LOCKS.get(rd.getCurTrack().getId());
		}
		if (holder != null && !holder.equals(userid)) {
			return holder;
		}
		// A user who already holds the lock simply overwrites it with the same id.
		LOCKS.put(rd.getCurTrack().getId(), userid);
		if (batch) {
			BATCH.put(workid, userid);
		}
		return null;
	}

	public static void unLock(String trackid, String userid) {
		LOCKS.remove(trackid, userid);
	}

	private static void unLockTracks(RunningData rd, String userid) {
		for (DBTrack t : rd.getAllTracks()) {
			LOCKS.remove(t.getId(), userid);
		}
	}

	/**
	 * 保存成功后:其他用户打开的副本作废,释放批量锁,结束的实例加结束标记;
	 * clearMemAfterAction时结束本用户的打开,否则保留
	 */
	public static void afterSave(RunningData rd) {
		String workid = rd.getWork().getId();
		String userid = rd.getCurUser().getUserid();
		Map<String, RunningData> m = OPEN.get(workid);
		if (m != null) {
			// Other users' copies are dropped, so their next open reloads the saved state from the
			// database.
			m.keySet().removeIf(u -> !u.equals(userid));
		}
		BATCH.remove(workid);
		if (rd.isFlowEnd()) {
			END.put(workid, "");
		}
		// When the copy is kept, putOpen reinserts it under the current user, including a copy
		// opened with closeForOpen's normalized id.
		if (rd.isClearMemAfterAction()) {
			if (m != null) {
				m.remove(userid);
			}
			unLockTracks(rd, userid);
		} else {
			putOpen(rd);
		}
	}
}
