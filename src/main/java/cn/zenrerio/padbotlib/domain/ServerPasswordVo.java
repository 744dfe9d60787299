package cn.zenrerio.padbotlib.domain;

/**
 * 服务器密码
 */
public class ServerPasswordVo {
}
