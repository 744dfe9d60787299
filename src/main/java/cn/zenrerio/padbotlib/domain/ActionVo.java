package cn.zenrerio.padbotlib.domain;

/**
 * 语义服务返回的组合动作
 */
public class ActionVo {
}
