/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public static final String IVW_RES_PATH = "ivw_res_path";

    public enum RESOURCE_TYPE {
        assets, res, path
    }

    /** A resource descriptor "type|path" as the engines take it (asr_res_path, ivw_res_path). */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type.name() + "|" + path;
    }
}
