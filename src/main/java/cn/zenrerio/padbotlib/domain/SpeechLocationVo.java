package cn.zenrerio.padbotlib.domain;

/**
 * 语义服务返回的地点
 */
public class SpeechLocationVo {
}
