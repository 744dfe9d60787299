package cn.zenrerio.padbotlib.service;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zenrerio.padbotlib.util.StringUtils;

/**
 * 用于保存本地数据 这里的key的值，都要和当前登录用户的用户名称相关联
 *
 */
public class LocalDataService {

    private static final String FILE_NAME = "local_data";

    public static LocalDataService getInstance() {
        return instance;
    }

    private static LocalDataService instance = new LocalDataService();

    private LocalDataService() {
        super();
    }

    /**
     * 公用方法，可以保存任意String的数据到本地
     *
     * @param context  上下文环境
     * @param username 指定用户登录名
     * @param key      保存本地数据的key值
     * @param value    要保存的具体值
     */
    public void saveLocalData(Context context, String username, String key,
                              String value) {
        if ((context != null) && StringUtils.isNotEmpty(username)
                && StringUtils.isNotEmpty(key)) {
            saveLocalData(context,
                    username.toUpperCase() + "_" + key,
                    value);
        }
    }

    /**
     * 保存指定key值的内容，没有和用户相关联
     *
     * @param context 上下文环境
     * @param key     要保存的key值
     * @param value   要保存的具体数据值
     */
    public void saveLocalData(Context context, String key, String value) {
        if (context != null && StringUtils.isNotEmpty(key)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    FILE_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * 公用方法，可以保存任意int的数据到本地
     *
     * @param context  上下文环境
     * @param username 指定用户登录名
     * @param key      保存本地数据的key值
     * @param value    要保存的具体值
     */
    public void saveLocalData(Context context, String username, String key,
                              int value) {
        if ((context != null) && StringUtils.isNotEmpty(username)
                && StringUtils.isNotEmpty(key)) {
            saveLocalData(context,
                    username.toUpperCase() + "_" + key,
                    value);
        }
    }

    /**
     * 保存指定key值的内容，没有和用户相关联
     *
     * @param context 上下文环境
     * @param key     要保存的key值
     * @param value   要保存的具体数据值
     */
    public void saveLocalData(Context context, String key, int value) {
        if (context != null && StringUtils.isNotEmpty(key)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    FILE_NAME, Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * 保存指定key值的内容，没有和用户相关联
     *
     * @param context 上下文环境
     * @param key     要保存的key值
     * @param value   要保存的具体数据值
     */
    public void saveLocalData(Context context, String key, long value) {
        if (context != null && StringUtils.isNotEmpty(key)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    FILE_NAME, Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * 保存指定key值的内容，没有和用户相关联
     *
     * @param context 上下文环境
     * @param key     要保存的key值
     * @param value   要保存的具体数据值
     */
    public void saveLocalData(Context context, String key, boolean value) {
        if (context != null && StringUtils.isNotEmpty(key)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    FILE_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * 公用方法,从本地根据key值获取String
     *
     * @param context  上下文环境
     * @param username 指定用户登录名
     * @param key      保存本地数据的key值
     * @return 获取对应本地值
     */
    public String getLocalStringData(Context context, String username,
                                     String key) {
        if ((context != null) && !StringUtils.isEmpty(username)
                && !StringUtils.isEmpty(key)) {
            return getLocalStringData(context,
                    username.toUpperCase() + "_" + key);
        }
        return null;
    }

    /**
     * 公用方法,从本地根据key值获取boolean
     *
     * @param context  上下文环境
     * @param username 指定用户登录名
     * @param key      保存本地数据的key值
     * @return 获取对应本地值
     */
    public boolean getLocalBooleanData(Context context, String username,
                                       String key) {
        if ((context != null) && !StringUtils.isEmpty(username)
                && !StringUtils.isEmpty(key)) {
            return getLocalBooleanData(context,
                    username.toUpperCase() + "_" + key);

        }
        return false;
    }

    /**
     * 公用方法,从本地根据key值获取int
     *
     * @param context  上下文环境
     * @param username 指定用户登录名
     * @param key      保存本地数据的key值
     * @return 获取对应本地值
     */
    public int getLocalIntData(Context context, String username, String key) {
        if ((context != null) && !StringUtils.isEmpty(username)
                && !StringUtils.isEmpty(key)) {
            return getLocalIntData(context,
                    username.toUpperCase() + "_" + key);
        }
        return 0;
    }

    /**
     * 公用方法,从本地根据key值获取int
     *
     * @param context  上下文环境
     * @param username 指定用户登录名
     * @param key      保存本地数据的key值
     * @return 获取对应本地值
     */
    public int getLocalIntData(Context context, String username, String key,
                               int defaultValue) {
        if ((context != null) && !StringUtils.isEmpty(username)
                && !StringUtils.isEmpty(key)) {
            return getLocalIntData(context,
                    username.toUpperCase() + "_" + key,
                    defaultValue);
        }
        return defaultValue;
    }

    /**
     * 从本地根据key值获取String，这个方法不会和用户相关
     *
     * @param context 上下文环境
     * @param key     保存本地数据的key值
     * @return 获取对应本地值
     */
    public String getLocalStringData(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * 从本地根据key值获取boolean,这个方法不会和用户相关
     *
     * @param context 上下文环境
     * @param key     保存本地数据的key值
     * @return 获取对应本地值
     */
    public boolean getLocalBooleanData(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * 从本地根据key值获取boolean,这个方法不会和用户相关
     *
     * @param context      上下文环境
     * @param key          保存本地数据的key值
     * @param defaultValue 默认值
     * @return 获取对应本地值
     */
    public boolean getLocalBooleanData(Context context, String key,
                                       boolean defaultValue) {
        if (context == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }


    /**
     * 从本地根据key值获取int，这个方法不会和用户相关
     *
     * @param context 上下文环境
     * @param key     保存本地数据的key值
     * @return 获取对应本地值
     */
    public int getLocalIntData(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    /**
     * 从本地根据key值获取int，这个方法不会和用户相关
     *
     * @param context      上下文环境
     * @param key          保存本地数据的key值
     * @param defaultValue 默认值
     * @return 获取对应本地值
     */
    public int getLocalIntData(Context context, String key, int defaultValue) {
        if (context == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * 从本地根据key值获取long，这个方法不会和用户相关
     *
     * @param context      上下文环境
     * @param key          保存本地数据的key值
     * @param defaultValue 默认值
     * @return 获取对应本地值
     */
    public long getLocalLongData(Context context, String key, long defaultValue) {
        if (context == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    /**
     * 删除指定用户的指定key的数据
     *
     * @param context  上下文环境
     * @param username 指定用户登录名
     * @param key      保存本地数据的key值
     */
    public void deleteLocalData(Context context, String username, String key) {
        if ((context != null) && StringUtils.isNotEmpty(username)
                && StringUtils.isNotEmpty(key)) {
            deleteLocalData(context,
                    username.toUpperCase() + "_" + key);
        }
    }

    public void deleteLocalData(Context context, String key) {
        if (context != null && StringUtils.isNotEmpty(key)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    FILE_NAME, Context.MODE_PRIVATE).edit();
            editor.remove(key);
            editor.commit();
        }
    }
}
