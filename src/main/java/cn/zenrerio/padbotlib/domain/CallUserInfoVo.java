/*
 * Bundles one call party's username, nickname, avatar address, Easemob ID and uid as public fields
 * that default to null or 0.
 */
package cn.zenrerio.padbotlib.domain;

/**
 * 和通话相关的用户信息，包括用户名、昵称、头像地址、环信用户名
 */
public class CallUserInfoVo {

    public String username = null;//用户名
    public String nickname = null;//昵称
    public String headPortraitUrl = null;//头像地址
    public String easemobUsername = null;//环信id
    public int uid = 0; //uid

    /**
     * Prints each key in double quotes joined to its value by =, so a null name gives
     * "username"="null" and a uid of 0 gives "uid"=0.
     */
    @Override
    public String toString() {
        return "{" +
                "\"username\"=\"" + username + "\"," +
                "\"nickname\"=\"" + nickname + "\"," +
                "\"headPortraitUrl\"=\"" + headPortraitUrl + "\"," +
                "\"easemobUsername\"=\"" + easemobUsername + "\"," +
                "\"uid\"=" + uid +
                '}';
    }
}
