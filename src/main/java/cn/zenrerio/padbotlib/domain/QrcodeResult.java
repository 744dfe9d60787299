package cn.zenrerio.padbotlib.domain;

/**
 * Result holding a qrcode string, which stays null until setQrcode. The field has no
 * SerializedName, so its JSON name comes from the serializer's naming policy rather than a short
 * key.
 */
public class QrcodeResult extends BaseResult {

    private String qrcode;

    public QrcodeResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
}
