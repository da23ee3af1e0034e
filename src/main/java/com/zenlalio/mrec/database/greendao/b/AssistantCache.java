/*
 * Keeps StorageFileData rows in its own file, .AssitantInfo.db under the root directory, apart
 * from StorageFileCache's file though the row type and DAO class are the same. One shared instance
 * is opened by init. It then answers lookups by file name, by user and type, and by user and
 * upload progress, on top of BaseCache's generic insert, update and delete. The account value all
 * widens the name and progress lookups to every user.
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

public class AssistantCache extends BaseCache {

    private static AssistantCache instance = null;

    public static Context appContext;

    public static AssistantCache getInstance() {
        if (instance == null) {
            instance = new AssistantCache();
        }

        return instance;
    }

    private AssistantCache() {
        super();
    }

    /**
     * Opens the database through BaseCache.open before recording the context. getDao reads the
     * session that open creates, so init must run before any query.
     */
    public void init(Context context) {
        AssistantCache.getInstance();
        super.open(context, Constants.getRootDirSlash() + ".AssitantInfo.db");
        appContext = context;
    }

    /**
     * Reads daoSession, which stays null until init has opened the database.
     */
    @Override
    protected AbstractDao<StorageFileData, Long> getDao() {
        return daoSession.getStorageFileDataDao();
    }

    @Override
    public Object findByKey(String account, String key) {
        return findFile(account, key);
    }

    /**
     * With all as account, only the file name is matched; otherwise both user name and file name
     * must match. A null fileName throws before the try. Any exception inside it yields null,
     * including the one a null account raises at account.equals.
     */
    public StorageFileData findFile(String account, String fileName) {
        if (fileName == null) {
            throw new NullPointerException("key is null!");
        }

        try {
            if (account.equals("all")) {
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
            } else {
                // 通过list方式查找，防止出现相同rowid
                QueryBuilder<StorageFileData> query = getDao().queryBuilder()
                        .where(StorageFileDataDao.Properties.Username.eq(account),
                                StorageFileDataDao.Properties.FileName.eq(fileName));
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
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A type of -1 returns every file of the user; any other value also filters on file type, so
     * type 2 lists only that user's files of type 2.
     */
    public List<StorageFileData> findByUserAndType(String account, int type) {
        if (account == null) {
            throw new NullPointerException("username is null!");
        }
        if (type == -1) {
            QueryBuilder<StorageFileData> query = getDao().queryBuilder()
                    .where(StorageFileDataDao.Properties.Username.eq(account));
            if (query != null) {
                return query.list();
            }
        } else {
            QueryBuilder<StorageFileData> query = getDao().queryBuilder()
                    .where(StorageFileDataDao.Properties.Username.eq(account),
                            StorageFileDataDao.Properties.FileType.eq(type));
            if (query != null) {
                return query.list();
            }
        }

        return null;
    }

    /**
     * With all, this lists every user's files whose progress is at least progress; with a real
     * account, only that user's files at exactly that value. Example: progress 100 under all gives
     * rows at 100 or more, and under one account only rows at 100.
     */
    public List<StorageFileData> findByUserAndProgress(String account, int progress) {
        if (account == null) {
            throw new NullPointerException("username is null!");
        }

        if (account.equals("all")) {
            QueryBuilder<StorageFileData> query = getDao().queryBuilder()
                    .where(StorageFileDataDao.Properties.MUploadPercent.ge(progress));
            if (query != null) {
                return query.list();
            }
        } else {
            QueryBuilder<StorageFileData> query = getDao().queryBuilder()
                    .where(StorageFileDataDao.Properties.Username.eq(account),
                            StorageFileDataDao.Properties.MUploadPercent.eq(progress));
            if (query != null) {
                return query.list();
            }
        }

        return null;
    }

    /**
     * account must be non-null but does not narrow the update, which writes file by its key. The
     * method returns true whenever the DAO call does not throw.
     */
    public boolean updateFile(String account, StorageFileData file) {
        if (account == null) {
            throw new NullPointerException("username is null!");
        }
        if (file == null) {
            throw new NullPointerException("StorageFileData is null!");
        }

        getDao().update(file);
        return true;
    }
}
