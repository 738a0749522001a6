/*
 * Static file helpers that check external storage, prune old log and database files beyond the ten
 * newest, copy an app database into the log folder on a background task with a result toast, and
 * create, overwrite and read small text files. Paths are joined by plain string concatenation, so
 * directory strings passed to createFile, writeFile and readFile must end with a separator or the
 * two names fuse. writeFile calls createFile, which calls createDir, before opening its stream.
 */
package com.zenlavex.homemate.common.log;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 文件工具类.
 *
 */
public class FileUtil {

    /**
     * 判断SDCard是否已经挂载
     */
    public static boolean isSdCardMounted() {
        // True only for the fully mounted state; read-only or absent storage gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? true : false;
    }

    /**
     * 获取SDCard根目录
     *
     * @return SDCard根目录路径，若没有SDCard时返回null
     */
    public static String getSdCardPath() {
        // Yields null when storage is not mounted, so callers that concatenate the result must
        // handle that case.
        return isSdCardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;

    }

    /**
     * 日志文件删除
     */
    public static void cleanOldLogs(File[] fileList) {
        // Nothing is deleted unless there are more than ten files; after the newest-first sort,
        // indices 0 to 9 are always kept. With 14 files, indices 10 to 13 are examined, and each
        // is deleted only if its name passes the filter below.
        if (fileList != null && fileList.length > 10) {
            sortByModified(fileList);
            int len = fileList.length;
            DebugLog.getComm().info("fileName count : " + len);
//            下标是从0开始，从第11个日志开始删除
            for (int i = 10; i < len; i++) {
                try {
                    File file = fileList[i];
                    String fileName = file.getName();
                    // A file is deleted only if its name starts with "HomeMate" and contains
                    // ".txt" or ".db" anywhere. This also matches database backups named
                    // "HomeMate_<timestamp>_<dbName>" when dbName contains ".db", so those backups
                    // are pruned too.
                    if (!TextUtils.isEmpty(fileName) && fileName.indexOf("HomeMate") == 0 && (fileName.contains(".txt") || fileName.contains(".db"))) {
                        boolean isDeleted = file.delete();
                        DebugLog.getCommAlt().d("Delete log file " + file + ",isDeleted:" + isDeleted);
                    }
                } catch (Exception e) {
                    DebugLog.getComm().exception(e);
                    // The first failure stops the loop, so any older files after it stay on disk.
                    break;
                }
            }
        }
    }

    /**
     * 根据文件最近修改时间降序排列
     *
     * @param fileList 文件列表
     */
    private static void sortByModified(File[] fileList) {
        if (fileList != null && fileList.length > 0) {
            // Sorts newest first: the comparator returns -1 when lhs is newer and 1 when it is
            // older. For example, with lhs modified at 200 and rhs at 100, the difference is 100,
            // flag stays -1, and lhs comes first. A missing file reports lastModified 0 and so
            // sorts last.
            Arrays.sort(fileList, new Comparator<File>() {
                                @Override
                                public int compare(File lhs, File rhs) {
                                    int flag = -1;
                                    try {
                                        long modifiedDiff = lhs.lastModified() - rhs.lastModified();
                                        if (modifiedDiff < 0) {
                                            flag = 1;
                                        } else if (modifiedDiff == 0) {
                                            flag = 0;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DebugLog.getComm().exception(e);
                                    }
                                    // If lastModified throws, flag keeps its initial -1 and lhs is
                                    // treated as newer.
                                    return flag;
                                }
                            }

            );
        }
    }

    /**
     * 备份数据库文件
     */
    public static void backupDatabase(final Context context, final String dbName) {
        // The copy runs in doInBackground off the main thread; onPostExecute then shows the toast
        // on the main thread with the code it returned.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // errorCode 1 means failure and becomes 0 only after transferTo returns. A missing
                // source database therefore also ends in the failure toast.
                int errorCode = 1;
                File oldDb = new File("/data/data/" + context.getPackageName()
                        + "/databases/" + dbName);
                // The copy goes into the external storage log folder when it is mounted, otherwise
                // into the same folder name under the app's internal files directory.
                String dbFilePath = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LogFileWriter.folderName :
                        context.getFilesDir().getAbsolutePath() + File.separator + LogFileWriter.folderName;
                File dbFile = new File(dbFilePath, "HomeMate_"
                        + LogFileWriter.getFileNameTimestamp() + "_" + dbName);
                FileChannel src;
                FileChannel dst;
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                if (oldDb.exists()) {
                    try {
                        outputStream = new FileOutputStream(dbFile);
                        dst = outputStream.getChannel();
                        inputStream = new FileInputStream(oldDb);
                        src = inputStream.getChannel();
                        // Copies the whole source, from byte 0 to the file length at this moment,
                        // into the new backup file.
                        src.transferTo(0, oldDb.length(), dst);
                        errorCode = 0;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        DebugLog.getComm().exception(e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        DebugLog.getComm().exception(e);
                    } finally {
                        // Each stream is closed separately, so a failure closing the input still
                        // lets the output be closed.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                DebugLog.getComm().exception(e);
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                DebugLog.getComm().exception(e);
                            }
                        }
                    }
                }
                return errorCode;
            }

            @Override
            protected void onPostExecute(Integer errorCode) {
                if (errorCode == 0) {
                    Toast.makeText(context, "已保存数据库到SDCard", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    /**
     * 创建目录
     */
    public static File createDir(String filePath) {
        // Returns the File even when mkdir fails or the parent directory is missing (mkdir creates
        // one level only). It is null only if an exception happens before the assignment, such as
        // a null path.
        File fileDir = null;
        //创建文件夹
        try {
            fileDir = new File(filePath);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
        } catch (Exception e) {
            DebugLog.getCommAlt().exception(e);
        }
        return fileDir;
    }

    /**
     * 创建文件
     */
    public static File createFile(String filePath, String fileName) {
        //创建目录
        if (createDir(filePath) == null) {
            DebugLog.getCommAlt().e("创建目录失败.filePath:" + filePath);
            return null;
        }
        File file = null;
        //创建文件
        try {
            // filePath and fileName are concatenated directly: "dir/" plus "a.txt" gives
            // "dir/a.txt", while "dir" plus "a.txt" gives "dira.txt".
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            // Creation errors are only printed; the File object is still returned, so a non-null
            // result does not prove the file exists.
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 写文件
     */
    public static void writeFile(String content, String filePath, String fileName) {
        //创建文件
        createFile(filePath,fileName);
        //文件的路径
        String pathname = filePath + fileName;
        FileOutputStream fos = null;
        try {
            File file = new File(pathname);
            if (!file.exists()) {
                DebugLog.getCommAlt().info("Create the file:" + pathname);
                file.createNewFile();
            }
            // Opening without append truncates, so any earlier content is replaced; getBytes uses
            // the platform default charset.
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            DebugLog.getCommAlt().verbose("Write phone unique id success."
                    + "filePath：" + filePath + ",fileName:" + fileName + ",content:" + content);

        } catch (Exception e) {
            DebugLog.getCommAlt().exception(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 读文件
     */
    public static String readFile(String filePath, String fileName){
        File file = null;
        BufferedReader bufferedReader = null;
        String content = null;
        try {
            // Reads the concatenated path; a missing file makes the reader throw, and the method
            // then returns null.
            file = new File(filePath+fileName);
            bufferedReader = new BufferedReader(new FileReader(file));
            StringBuffer sb = new StringBuffer();
            while ((content = bufferedReader.readLine()) != null){
                // Line breaks are dropped, so lines "ab" and "cd" come back as "abcd"; an empty
                // file gives "".
                sb.append(content);
            }
            content = sb.toString();
        } catch (Exception e) {
            DebugLog.getCommAlt().exception(e);
        } finally {
            if (bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {

                }
            }
        }
        return content;
    }


}
