/*
 * Lazily creates a single xUtils database handle for lovelearn_db at schema version 2 and exposes
 * a query for all stored history records. getInstance uses double-checked locking around
 * construction. The handle is public, so callers can run their own queries on it.
 */
package com.rendaria.lovelearn.db;

import com.rendaria.lovelearn.bean.HistoryInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class LLDbManager {

    private static LLDbManager instance;
    public final DbManager db;

    private LLDbManager() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("lovelearn_db")
                .setDbVersion(2);

        db = x.getDb(daoConfig);
    }

    public static LLDbManager getInstance() {
        if (instance == null) {
            synchronized (LLDbManager.class) {
                if (instance == null) {
                    instance = new LLDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty list when the table has no rows, but null when the query throws a
     * DbException.
     */
    public List<HistoryInfo> getHistoryInfoList() {
        List<HistoryInfo> mlist = null;
        try {
            mlist = db.selector(HistoryInfo.class).findAll();
            if (mlist == null) {
                mlist = new ArrayList<>();
            }
        } catch (DbException e) {
        }
        return mlist;
    }
}
