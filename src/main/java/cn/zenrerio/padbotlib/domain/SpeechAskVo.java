/*
 * Adds one ask text string, askContext, to the shared SpeechChatVo fields.
 */
package cn.zenrerio.padbotlib.domain;

public class SpeechAskVo extends SpeechChatVo {

    private String askContext;

    public String getAskContext() {
        return askContext;
    }

    public void setAskContext(String askContext) {
        this.askContext = askContext;
    }
}
