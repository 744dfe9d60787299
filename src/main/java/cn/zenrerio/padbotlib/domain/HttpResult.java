/*
 * Holds an HTTP status code and a response body. Only the body has a getter; the code can be set
 * but not read here.
 */
package cn.zenrerio.padbotlib.domain;

/**
 * HTTP请求的结果：状态码和返回内容
 */
public class HttpResult {

    private int code;
    private String entity;

    public void setCode(int code) {
        this.code = code;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }
}
