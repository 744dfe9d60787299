/*
 * Carries a token string under the JSON key data, along with a message code, and prints both in
 * toString.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class RtmTokenResult extends BaseResult {

	/**
	 * This private field hides the inherited messageCode, so the constructors and the overridden
	 * getter and setter all read and write this copy instead of the one in BaseResult.
	 */
	@SerializedName("messageCode")
	private int messageCode;
    @SerializedName("data")
    private String data;

    public RtmTokenResult() {
    }

    public RtmTokenResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public RtmTokenResult(String data, int messageCode) {
        this.data = data;
        this.messageCode = messageCode;
    }

    /**
     * The token lives in the data field; it stays null when only a message code was given.
     */
    public String getRtmToken() {
        return data;
    }

    public void setRtmToken(String data) {
        this.data = data;
    }

	@Override
	public int getMessageCode() {
		return messageCode;
	}

	@Override
	public void setMessageCode(int messageCode) {
		this.messageCode = messageCode;
	}

	@Override
	public String toString() {
		return "RtmTokenResult{" +
				"messageCode=" + messageCode +
				", data='" + data + '\'' +
				'}';
	}
}
