/*
 * Stores and reads saved login accounts on the device through ORMLite DAOs obtained from a shared
 * GaeaGameDBHelper. One lazily created instance, from getInstance, holds a DAO per entity table,
 * and every instance method is synchronized on it, so its reads and writes never interleave. The
 * main and secondary (Twice) account tables get matching insert, select, emptiness-check, delete
 * and update methods, with the user_id column as the lookup key. Every method catches its own
 * exceptions and prints the stack trace. Failure is reported only through a null or false return,
 * and inserts report nothing.
 */
package com.welbetec.gaeagame.base.android.dao;

import android.content.Context;

import com.welbetec.gaeagame.base.android.bean.GaeaGameAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.bean.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.sqlite.GaeaGameDBHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.List;


public class GaeaGameDBDao {

	private GaeaGameDBHelper helper;
	private Dao<GaeaGameAccount, Integer> accountDao;
	private Dao<GaeaGameGaeaAccount, Integer> gaeaAccountDao;
	private Dao<GaeaGameGaeaAccountTwice, Integer> gaeaAccountTwiceDao;
	private Dao<GaeaGameUnionConfig, Integer> unionConfigDao;

	public static GaeaGameDBDao dbDao;
	private static final String lock = "lock";

	/**
	 * The DAOs are assigned in order. If one getDao call throws, the exception is only printed and
	 * that DAO and all later ones stay null, yet the instance is still created.
	 */
	private GaeaGameDBDao(Context context) {
		helper = GaeaGameDBHelper.getInstance(context);
		try {
			accountDao = helper.getDao(GaeaGameAccount.class);
			gaeaAccountDao = helper.getDao(GaeaGameGaeaAccount.class);
			gaeaAccountTwiceDao = helper.getDao(GaeaGameGaeaAccountTwice.class);
			unionConfigDao = helper.getDao(GaeaGameUnionConfig.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the single instance on the first call and returns it afterwards; the context passed
	 * on any later call is ignored.
	 */
	public static synchronized GaeaGameDBDao getInstance(Context context) {
		synchronized (lock) {
			if (dbDao == null) {
				dbDao = new GaeaGameDBDao(context);
			}
			return dbDao;
		}
	}

	/**
	 * Adds a new row on every call without looking for an existing account; a failed write is
	 * printed and the caller gets no signal.
	 */
	public synchronized void insertAccount(String type, String account, String pwd) {
		try {
			GaeaGameAccount accountData = new GaeaGameAccount();
			accountData.setType(type);
			accountData.setAccount(account);
			accountData.setPwd(pwd);
			accountDao.create(accountData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always creates a new row, even if one with the same user id already exists;
	 * isHaveGaeaAccountColumn can test for that first.
	 */
	public synchronized void insertGaeaAccount(String type, String nick, String account, String pwd, String userID,String accountType,String accountLastInterface) {
		try {
			GaeaGameGaeaAccount gaeaAccountData = new GaeaGameGaeaAccount();
			gaeaAccountData.setType(type);
			gaeaAccountData.setNick(nick);
			gaeaAccountData.setAccount(account);
			gaeaAccountData.setPwd(pwd);
			gaeaAccountData.setUserId(userID);
			gaeaAccountData.setAccountType(accountType);
            gaeaAccountData.setAccountLastInterface(accountLastInterface);
			gaeaAccountDao.create(gaeaAccountData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public synchronized void insertGaeaAccountTwice(String type, String nick, String account, String pwd, String userID,String accountType,String accountLastInterface) {
		try {
			GaeaGameGaeaAccountTwice gaeaAccountDataTwice = new GaeaGameGaeaAccountTwice();
			gaeaAccountDataTwice.setType(type);
			gaeaAccountDataTwice.setNick(nick);
			gaeaAccountDataTwice.setAccount(account);
			gaeaAccountDataTwice.setPwd(pwd);
			gaeaAccountDataTwice.setUserId(userID);
			gaeaAccountDataTwice.setAccountType(accountType);
            gaeaAccountDataTwice.setAccountLastInterface(accountLastInterface);
			gaeaAccountTwiceDao.create(gaeaAccountDataTwice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized List<GaeaGameGaeaAccount> selectGaeaAccounts() {
		try {
			// Returns every stored row; null means the query failed, while an empty list means the
			// table is empty.
			return gaeaAccountDao.queryBuilder().query();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized GaeaGameGaeaAccount selectGaeaAccount(String userID) {
		try {
			// Matches on the user_id column and returns the first hit, or null when nothing
			// matches or the query fails.
			return gaeaAccountDao.queryBuilder().where().eq("user_id", userID).queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Returns true when no account is stored.
	public synchronized boolean isHaveGaeaAccount() {

		try {
			List<GaeaGameGaeaAccount> list = gaeaAccountDao.queryBuilder().query();
			if (list.size() == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query also returns false, the same answer as when rows exist.
			return false;
		}
	}

	// Returns true when no account with this user id is stored.
	public synchronized boolean isHaveGaeaAccountColumn(String userID) {
		try {
			List<GaeaGameGaeaAccount> list = gaeaAccountDao.queryBuilder().where().eq("user_id", userID).query();
			if (list == null || list.size() == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// Returns true when no secondary account is stored.
	public synchronized boolean isHaveGaeaAccountTwice() {
		try {
			List<GaeaGameGaeaAccountTwice> list = gaeaAccountTwiceDao.queryBuilder().query();
			if (list == null || list.size() == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized List<GaeaGameGaeaAccountTwice> selectGaeaAccountTwices() {
		try {
			return gaeaAccountTwiceDao.queryBuilder().query();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized boolean deleteGaeaAccount(String userID) {
		boolean isSuccess;
		try {
			DeleteBuilder<GaeaGameGaeaAccount, Integer> deleteBuilder = gaeaAccountDao.deleteBuilder();
			deleteBuilder.where().eq("user_id", userID);
			// Only exactly one removed row counts as success. If two rows share the user id, both
			// are deleted yet the result is false, and zero matches also give false.
			if (deleteBuilder.delete() == 1) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean deleteGaeaAccounts() {
		boolean isSuccess;
		try {
			// With no where clause the builder removes every row; the result is false when the
			// table was already empty.
			DeleteBuilder<GaeaGameGaeaAccount, Integer> deleteBuilder = gaeaAccountDao.deleteBuilder();
			if (deleteBuilder.delete() > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean deleteGaeaAccountTwices() {
		boolean isSuccess;
		try {
			DeleteBuilder<GaeaGameGaeaAccountTwice, Integer> deleteBuilder = gaeaAccountTwiceDao.deleteBuilder();
			if (deleteBuilder.delete() > 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean deleteGaeaAccountTwice(String userID) {
		boolean isSuccess;
		try {
			DeleteBuilder<GaeaGameGaeaAccountTwice, Integer> deleteBuilder = gaeaAccountTwiceDao.deleteBuilder();
			deleteBuilder.where().eq("user_id", userID);
			// As in deleteGaeaAccount, success means exactly one row matched the user id.
			if (deleteBuilder.delete() == 1) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean updateGaeaAccount(int id, String type, String nick, String account, String pwd, String userID,String accountType,String accountLastInterface) {
		boolean isSuccess;
		try {
			// Builds a fresh object rather than loading the row, so the update by id overwrites
			// every column with the given values, nulls included.
			GaeaGameGaeaAccount gaeaAccountData = new GaeaGameGaeaAccount();
			gaeaAccountData.setId(id);
			gaeaAccountData.setType(type);
			gaeaAccountData.setNick(nick);
			gaeaAccountData.setAccount(account);
			gaeaAccountData.setPwd(pwd);
			gaeaAccountData.setUserId(userID);
			gaeaAccountData.setAccountType(accountType);
            gaeaAccountData.setAccountLastInterface(accountLastInterface);
			int result = gaeaAccountDao.update(gaeaAccountData);
			// One updated row means the id existed; an unknown id updates nothing and returns
			// false.
			if (result == 1) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Mirrors updateGaeaAccount for the secondary table, with the same overwrite of all columns by
	 * id.
	 */
	public synchronized boolean updateGaeaAccountTwice(int id, String type, String nick, String account, String pwd, String userID,String accountType,String accountLastInterface) {
		boolean isSuccess;
		try {
			GaeaGameGaeaAccountTwice gaeaAccountDataTwice = new GaeaGameGaeaAccountTwice();
			gaeaAccountDataTwice.setId(id);
			gaeaAccountDataTwice.setType(type);
			gaeaAccountDataTwice.setNick(nick);
			gaeaAccountDataTwice.setAccount(account);
			gaeaAccountDataTwice.setPwd(pwd);
			gaeaAccountDataTwice.setUserId(userID);
			gaeaAccountDataTwice.setAccountType(accountType);
            gaeaAccountDataTwice.setAccountLastInterface(accountLastInterface);
			int result = gaeaAccountTwiceDao.update(gaeaAccountDataTwice);
			if (result == 1) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
