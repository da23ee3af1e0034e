/*
 * Keeps StorageFileData rows in .StorageInfo.db and answers lookups on top of BaseCache's generic
 * operations. Unlike AssistantCache, which shares the row type, it ignores the account. findFile
 * matches on file name alone and findByType on file type alone, so results span every user.
 */
package com.zenlalio.mrec.database.greendao.b;

import android.content.Context;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.greendao.StorageFileDataDao;
import com.zenlalio.mrec.database.greendao.a.StorageFileData;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class StorageFileCache extends BaseCache {

    private static StorageFileCache instance = null;

    public static Context appContext;

    public static StorageFileCache getInstance() {
        if (instance == null) {
            instance = new StorageFileCache();
        }

        return instance;
    }

    private StorageFileCache() {
        super();
    }

    public void init(Context context) {
        StorageFileCache.getInstance();
        super.open(context, Constants.getRootDirSlash() + ".StorageInfo.db");
        appContext = context;
    }

    @Override
    protected AbstractDao<StorageFileData, Long> getDao() {
        return daoSession.getStorageFileDataDao();
    }

    @Override
    public Object findByKey(String account, String key) {
        return findFile(account, key);
    }

    /**
     * A null fileName throws before the try, and any error inside it gives null. On duplicates the
     * first row is deleted and the second returned, so two rows with one name shrink to one.
     */
    public StorageFileData findFile(String account, String fileName) {
        if (fileName == null) {
            throw new NullPointerException("key is null!");
        }

        try {
            // 通过list方式查找，防止出现相同rowid
            QueryBuilder<StorageFileData> query = getDao().queryBuilder()
                    .where(StorageFileDataDao.Properties.FileName.eq(fileName));
            if (query == null) {
                return null;
            }

            List<StorageFileData> list = query.list();
            if (list == null || list.isEmpty()) {
                return null;
            } else if (list.size() > 1){
                LogHelper.logError("warn " + "  delete one from database:" + list.get(0).getRowId() + ":" + list.get(0).getFileName());
                delete(list.get(0));
                return list.get(1);
            } else {
                return list.get(0);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * account must be non-null yet plays no part in the query. Type matches exactly, with no -1
     * wildcard as in AssistantCache.findByUserAndType.
     */
    public List<StorageFileData> findByType(String account, int type) {
        if (account == null) {
            throw new NullPointerException("username is null!");
        }
        QueryBuilder<StorageFileData> query = getDao().queryBuilder()
                    .where(StorageFileDataDao.Properties.FileType.eq(type));
        if (query != null) {
                return query.list();
        }

        return null;
    }
}
