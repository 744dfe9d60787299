/*
 * Defines integer result codes as public static constants, grouped by leading digit into success
 * and login, registration, password reset, request error, calling, operation and network ranges.
 */
package cn.zenrerio.padbotlib.constant;

public class MessageCodeConstants {
    /**
     * Success shares the 1xxxx range with the login failure codes below it, so callers must
     * compare against 10000 exactly; testing only that a code is under 20000 would treat 10001 as
     * success too.
     */
    public static final int MESSAGE_CODE_SUCCESS = 10000;

    public static final int LOGIN_FAILED = 10001;
    public static final int LOGIN_USER_ERROR = 10002;
    public static final int LOGIN_PASSWORD_ERROR = 10003;
    public static final int MESSAGE_CODE_THIRD_PARTY_PLATFORM_USER_EXIST = 10004;
    public static final int MESSAGE_CODE_THIRD_PARTY_PLATFORM_USER_NOT_EXIST = 10005;

    public static final int REGISTER_VALIDATE_EMAIL_ALREADY_BEING_USED=20002;
    public static final int REGISTER_VALIDATE_USERNAME_ALREADY_BEING_USED=20006;
    public static final int REGISTER_FAILED=20010;

    public static final int RESETPASSWORD_VALIDATE_EMAIL_MULTIPLE_REGISTER=30001;
    public static final int RESETPASSWORD_VALIDATE_EMAIL_NO_REGISTER=30002;

    public static final int MESSAGE_CODE_ERROR_PARAMETER = 40000;
    public static final int MESSAGE_CODE_ERROR_GET_INFO=41000;
    public static final int MESSAGE_CODE_ERROR_HANDLE=42000;

    public static final int MESSAGE_CODE_ERROR_INVALID_REQUEST=45000;
    public static final int MESSAGE_CODE_ERROR_REPEAT=46000;
    public static final int MESSAGE_CODE_ERROR_INVALID=47000;
    public static final int MESSAGE_CODE_ERROR_REGISTER_APP = 48001;
    public static final int MESSAGE_CODE_ERROR_EXPIRE=49000;

    public static final int MESSAGE_CODE_ERROR_OPERATE=80000;

    public static final int POOR_NETWORK=90000;

    /**
     * Declared last but valued between 49000 and 80000, so the codes do not appear in ascending
     * order in the source.
     */
    public static final int CALLING_REQUEST_IS_BUSY_NOW=50000;
}
