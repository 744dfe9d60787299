/*
 * Pairs a FileVo under JSON key "f" with the messageCode inherited from BaseResult. The
 * single-argument constructor builds a code-only result whose file is null.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class FileVoResult extends BaseResult {
    @SerializedName("f")
    private FileVo fileVo;

    public FileVoResult() {
    }

    public FileVoResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public FileVoResult(FileVo fileVo, int messageCode) {
        this.fileVo = fileVo;
        this.messageCode = messageCode;
    }

    public FileVo getFileVo() {
        return fileVo;
    }

    public void setFileVo(FileVo fileVo) {
        this.fileVo = fileVo;
    }

}
