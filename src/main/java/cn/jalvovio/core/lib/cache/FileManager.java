/*
 * Keeps request data as text files in a cache folder under the app's private files directory.
 * saveUrl gives "POST" or "GET" a timestamped name, and writeStringToFile places it in the cache
 * directory, where getFile creates any missing folders and the file itself. getUrlFileName lists
 * the cached request files as full paths, which readStringFromFile reads as given. deleteFile and
 * deleteDirectory remove files, or whole trees, by path.
 */
package cn.jalvovio.core.lib.cache;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.core.lib.MiaoCoreApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileManager {
    private static FileManager fileManager = null;
    private final String TAG = this.getClass().getSimpleName();

    private FileManager() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static FileManager getInstance() {
        if (fileManager == null) {
            fileManager = new FileManager();
        }
        return fileManager;
    }

    private static final String DEFAULT_CACHE_DIR = "cn.jalvovio.lib/cache/urls";
    public static final String POST_SUFFIX = "_POST.dat";
    public static final String GET_SUFFIX = "_GET.dat";

    public String getCacheDirectory() {
        // 失败的请求连同请求头、参数一起保存，放在应用私有目录，其他应用不能读取或放入文件
        return MiaoCoreApplication.getMiaoContext().getFilesDir().getAbsolutePath()
                + "/" + DEFAULT_CACHE_DIR + "/";
    }

    /**
     * Uses the same relative folder as getCacheDirectory, but under the external storage root
     * instead of the app's files directory.
     */
    public String getExternalCacheDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + DEFAULT_CACHE_DIR + "/";
    }

    public void saveUrl(String json, String filename) {
        if (TextUtils.isEmpty(filename))
            return;
        // Only the exact names "POST" and "GET" are replaced, so a call at time T produces
        // "T_POST.dat" or "T_GET.dat". Any other name is kept and resolved inside the cache
        // directory.
        if (filename.equals("POST")) {
            filename = System.currentTimeMillis() + POST_SUFFIX;
        } else if (filename.equals("GET")) {
            filename = System.currentTimeMillis() + GET_SUFFIX;
        }

        writeStringToFile(json, filename, false);
    }

    /**
     * Takes a full path with no cache prefix, which matches the paths getUrlFileName returns. An
     * empty name, a missing file and a read error all give "".
     */
    public String readStringFromFile(String filename) {
        if (TextUtils.isEmpty(filename))
            return "";

        FileReader fr = null;
        try {
            File file = new File(filename);
            if (!file.exists()) {
                return "";
            }
            StringBuffer sb = new StringBuffer();
            char buf[] = new char[1024];
            int len = 0;
            fr = new FileReader(file);
            // Each pass reads up to 1024 chars and appends only the len chars actually read, until
            // read returns -1 at end of file.
            while ((len = fr.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
            fr.close();
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(fr);
        }
    }

    /**
     * 关闭流输入输出
     */
    private void closeQuietly(Closeable closeable) {
        // 如果对象不为null，则进行资源释放
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean writeStringToFile(String content, String filename,
                                     boolean append) {
        // The name is taken as relative to the cache directory. For example, "123_GET.dat" becomes
        // getCacheDirectory() + "123_GET.dat".
        filename = getCacheDirectory() + filename;
        Log.i(TAG, "请求失败缓存url===" + filename);
        if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(content)) {
            return false;
        }
        FileWriter fw = null;
        try {
            File file = getFile(filename);
            Log.i(TAG, "创建文件==file.exists()==" + filename + "  " + file.exists());
            // getFile tries to create the file, so a file that still does not exist means creation
            // did not succeed, and nothing is written.
            if (!file.exists()) {
                Log.i(TAG, "创建文件失败");
                return false;
            }
            // With append false the file is truncated and replaced, which is how saveUrl calls it.
            fw = new FileWriter(file, append);
            fw.write(content);
            fw.flush();
            fw.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(fw);
        }
    }

    /**
     * Throws IOException for an empty path. Otherwise it creates missing parent directories and an
     * empty file, ignoring their boolean results.
     */
    public File getFile(String filename) throws IOException {

        if (TextUtils.isEmpty(filename))
            throw new IOException("文件路径为空");
        File file = new File(filename);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Returns the path of each regular file directly in the cache directory whose name ends with
     * either suffix. Subfolders are skipped. Any exception ends the scan and returns what was
     * collected so far.
     */
    public List<String> getUrlFileName() {
        String cachPath = getCacheDirectory();
        List<String> filenames = new ArrayList<String>();
        try {
            File parent = new File(cachPath);
            File[] children = parent.listFiles();

            for (int i = 0; i < children.length; i++) {
                if (!children[i].isDirectory()) {
                    String filename = children[i].getPath();
                    if (filename.trim().endsWith(POST_SUFFIX)
                            || filename.trim().endsWith(GET_SUFFIX)) {
                        filenames.add(filename);
                    }
                }
            }
        } catch (Exception e) {

        }
        return filenames;
    }

    public boolean deleteDirectory(String filePath) {
        boolean flag = false;

        // Appends a trailing separator so that "a/b" and "a/b/" name the same directory.
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            return false;
        }
        // 不是目录时直接删除
        if (!dirFile.isDirectory()) {
            return dirFile.delete();
        }
        flag = true;
        File[] files = dirFile.listFiles();

        // Deletes children depth-first and stops at the first failure. Entries already removed
        // stay deleted, and the directory itself is kept.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }

        if (!flag)
            return false;

        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the path names an existing regular file and the delete succeeds. A
     * directory or a missing path returns false.
     */
    public boolean deleteFile(String filepath) {
        boolean flag = false;
        File file = new File(filepath);

        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;

    }
}
