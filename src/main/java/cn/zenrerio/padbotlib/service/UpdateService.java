/*
 * Resolves the folder where installer packages are downloaded and reads package metadata from a
 * file in it. apkInfo builds its path through getDownloadPackageFolderPath, so both use the same
 * folder, and that folder is created on each lookup if it is absent. Callers reach both methods
 * through the single instance created when the class loads.
 */
package cn.zenrerio.padbotlib.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * 应用升级服务：安装包的下载目录和已下载安装包的信息
 */
public class UpdateService {

    private static UpdateService instance = new UpdateService();

    private UpdateService() {
    }

    public static UpdateService getInstance() {
        return instance;
    }

    /**
     * 安装包的下载目录
     */
    public String getDownloadPackageFolderPath(Context context) {
        // App-specific external storage can be unavailable, in which case getExternalFilesDir
        // returns null, so a Downloads subfolder of the internal files directory is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 已下载的安装包信息
     *
     * @param packageName 安装包文件名
     * @return 安装包完整可解析时返回其信息，否则返回null
     */
    public PackageInfo apkInfo(Context context, String packageName) {
        File apkFile = new File(getDownloadPackageFolderPath(context), packageName);
        // A missing file, or a directory with that name, gives null without asking the package
        // manager; getPackageArchiveInfo itself also returns null for an archive it cannot parse.
        if (!apkFile.isFile()) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_ACTIVITIES);
    }
}
