/*
 * Carries a file entry from a JSON payload under the short Gson keys "k", "m" and "d": a key, an
 * MD5 string and raw bytes. getFile reads those bytes as a Java-serialized java.io.File, and it
 * returns null instead of throwing on any problem.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class FileVo {
    /**
     * 文件名
     */
    @SerializedName("k")
    private String key;
    /**
     * md5码
     */
    @SerializedName("m")
    private String md5Code;
    /**
     * 文件数据
     */
    @SerializedName("d")
    private byte[] fileData;

    /**
     * Null or zero-length data returns null at once. Any exception thrown while reading prints a
     * stack trace and returns null, and each call deserializes a new File object.
     */
    public File getFile() {
        if (fileData == null || fileData.length == 0) return null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(fileData);
            ObjectInputStream ois = new ObjectInputStream(bais) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Rejects every class descriptor in the stream other than java.io.File before
                    // it is resolved. Bytes holding any other type end in InvalidClassException,
                    // so the method returns null.
                    if (!File.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException("Unexpected class", desc.getName());
                    }
                    return super.resolveClass(desc);
                }
            };
            return (File) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public String getMd5Code() {
        return md5Code;
    }

    public void setMd5Code(String md5Code) {
        this.md5Code = md5Code;
    }
}
