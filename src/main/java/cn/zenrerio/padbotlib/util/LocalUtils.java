/*
 * Reads the default Locale to report the current language tag and whether it is Chinese, English
 * or Simplified Chinese. It also builds parallel ISO country-code and display-name arrays, so an
 * index found from a code also picks the matching name.
 */
package cn.zenrerio.padbotlib.util;

import java.util.Locale;

/**
 * 本地化工具类：当前语言、国家列表
 */
public class LocalUtils {

    /**
     * 当前语言，形如 zh_CN、en_US
     */
    public static String getCurrentLanguage() {
        // Joins language and country with an underscore, so zh with CN gives "zh_CN"; a locale
        // with no country gives just the language, such as "en".
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return StringUtils.isEmpty(country) ? locale.getLanguage()
                : locale.getLanguage() + "_" + country;
    }

    public static boolean isCurrentLanguageChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isCurrentLanguageEnglish() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    /**
     * 是否为简体中文（中国大陆、新加坡或Hans书写）
     */
    public static boolean isCurrentLanguageSimplifiedChinese() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        // Script wins over country: zh-Hant-CN gives false and zh-Hans-TW gives true. Without a
        // script, a bare "zh" or a country of CN or SG counts as simplified, so zh_TW and zh_HK
        // give false.
        if ("Hans".equals(locale.getScript())) {
            return true;
        }
        if ("Hant".equals(locale.getScript())) {
            return false;
        }
        String country = locale.getCountry();
        return StringUtils.isEmpty(country) || "CN".equals(country) || "SG".equals(country);
    }

    /**
     * 国家代码（ISO 3166 两位字母），与getCountryNameArray的顺序一致
     */
    public static String[] getCountryCodeArray() {
        return Locale.getISOCountries();
    }

    /**
     * 国家名称（当前语言），与getCountryCodeArray的顺序一致
     */
    public static String[] getCountryNameArray() {
        // Names are built from the same code array in the same order, each shown in the default
        // locale's language, so names[i] belongs to codes[i].
        String[] codes = getCountryCodeArray();
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            names[i] = new Locale("", codes[i]).getDisplayCountry();
        }
        return names;
    }

    /**
     * 国家代码在列表中的位置，没有返回-1
     */
    public static int getCountryIndexByCountryCode(String countryCode) {
        if (StringUtils.isEmpty(countryCode)) {
            return -1;
        }
        String[] codes = getCountryCodeArray();
        for (int i = 0; i < codes.length; i++) {
            // Matching ignores case, so "cn" finds "CN"; a null or empty code, or one not in the
            // list, gives -1.
            if (codes[i].equalsIgnoreCase(countryCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 国家代码对应的国家名称（当前语言），没有返回空字符串
     */
    public static String getCountryNameByCountryCode(String countryCode) {
        // A -1 index from the lookup becomes the empty string instead of an array access.
        int index = getCountryIndexByCountryCode(countryCode);
        if (index < 0) {
            return "";
        }
        return getCountryNameArray()[index];
    }
}
