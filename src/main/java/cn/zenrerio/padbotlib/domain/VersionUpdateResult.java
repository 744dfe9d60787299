/*
 * Result of an update check built on BaseResult: the update flag under "n", the download URL under
 * "u" and the package name under "p".
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 版本升级检测的结果
 */
public class VersionUpdateResult extends BaseResult {

    @SerializedName("n")
    private boolean needUpdate;//是否需要升级
    @SerializedName("u")
    private String updateUrl;//安装包下载地址
    @SerializedName("p")
    private String packageName;//安装包名称

    public VersionUpdateResult() {
    }

    /**
     * Setting only the code leaves needUpdate false and the URL and package name null, so such a
     * result reports that no update is needed.
     */
    public VersionUpdateResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public boolean getNeedUpdate() {
        return needUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
