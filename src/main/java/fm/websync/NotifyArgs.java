/*
 * Holds the input for a notify request: the target client ID and tag, a data payload, and optional
 * complete, failure and success callbacks. The client ID and tag are kept as extension JSON. The
 * payload is kept as either raw bytes or a JSON string. Each payload setter stores one form and
 * clears the other. Each getter derives the missing form from the present one on demand and caches
 * it. Binary data travels as a base64 string wrapped in JSON, so getDataBytes decodes that form
 * and getDataJson encodes it.
 */
package fm.websync;

import fm.Crypto;
import fm.Guid;
import fm.Holder;
import fm.NullableGuid;
import fm.SingleAction;

public class NotifyArgs extends BaseInputArgs
{
  /**
   * The setters keep only one of __dataBytes and __dataJson non-null; the other is filled lazily
   * by its getter.
   */
  byte[] __dataBytes;
  String __dataJson;
  private SingleAction<NotifyCompleteArgs> _onComplete;
  private SingleAction<NotifyFailureArgs> _onFailure;
  private SingleAction<NotifySuccessArgs> _onSuccess;
  
  public Guid getClientId() throws Exception
  {
    NullableGuid clientId = fm.Serializer.deserializeGuid(super.getExtensionValueJson("fm.notify"));
    if (clientId.getHasValue())
    {
      return clientId.getValue();
    }
    return Guid.empty;
  }
  
  public byte[] getDataBytes() throws Exception
  {
    byte[] dataBytes = this.__dataBytes;
    String dataJson = this.__dataJson;
    
    if (dataBytes != null)
    {
      return dataBytes;
    }
    else if (dataJson != null)
    {
      Holder<byte[]> dataBytesHolder = new Holder<byte[]>(dataBytes);
      // The JSON is first unwrapped to a plain string, then base64-decoded; if decoding fails,
      // null is cached, so getIsBinary reports false.
      boolean result = Crypto.tryBase64Decode(fm.Serializer.deserializeString(dataJson), dataBytesHolder);
      dataBytes = dataBytesHolder.getValue();
      dataBytes = result ? dataBytes : null;
      return this.__dataBytes = dataBytes;
    }
    else
    {
      return null;
    }
  }
  
  public String getDataJson()
  {
    String dataJson = this.__dataJson;
    byte[] dataBytes = this.__dataBytes;
    
    if (dataJson != null)
    {
      return dataJson;
    }
    else if (dataBytes != null)
    {
      // Bytes become a JSON string literal of their base64 text; for bytes {1,2,3} the base64 is
      // AQID, so the stored JSON is "AQID" with quotes.
      return this.__dataJson = fm.Serializer.serializeString(Crypto.base64Encode(dataBytes));
    }
    else
    {
      return null;
    }
  }
  public boolean getIsBinary() throws Exception
  {
    // Also true when the data was set as JSON whose string content decodes as base64, since
    // getDataBytes derives bytes from it.
    return getDataBytes() != null;
  }
  
  public SingleAction<NotifyCompleteArgs> getOnComplete()
  {
    return this._onComplete;
  }
  public SingleAction<NotifyFailureArgs> getOnFailure()
  {
    return this._onFailure;
  }
  public SingleAction<NotifySuccessArgs> getOnSuccess()
  {
    return this._onSuccess;
  }
  
  public String getTag() throws Exception
  {
    return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
  }
  public NotifyArgs(Guid clientId, String dataJson) throws Exception
  {
    this(clientId, dataJson, null);
  }
  
  public NotifyArgs(Guid clientId, String dataJson, String tag) throws Exception
  {
    this.setClientId(clientId);
    this.setDataJson(dataJson);
    this.setTag(tag);
  }
  
  public NotifyArgs(Guid clientId, byte[] dataBytes) throws Exception
  {
    this(clientId, dataBytes, null);
  }
  
  public NotifyArgs(Guid clientId, byte[] dataBytes, String tag) throws Exception
  {
    this.setClientId(clientId);
    this.setDataBytes(dataBytes);
    this.setTag(tag);
  }
  
  public void setClientId(Guid value) throws Exception
  {
    // Unlike Notification.setClientId, this writes the extension without setting a dirty flag.
    super.setExtensionValueJson("fm.notify", fm.Serializer.serializeGuid(new NullableGuid(value)), false);
  }
  
  public void setDataBytes(byte[] value)
  {
    this.__dataJson = null;
    this.__dataBytes = value;
  }
  
  public void setDataJson(String value) throws Exception
  {
    // Null passes and clears both forms; any other value must pass isValidJson, and the exception
    // is thrown before either field changes.
    if (value != null && !fm.Serializer.isValidJson(value))
    {
      throw new Exception("The value is not valid JSON.");
    }
    this.__dataJson = value;
    this.__dataBytes = null;
  }
  
  public void setOnComplete(SingleAction<NotifyCompleteArgs> value)
  {
    this._onComplete = value;
  }
  public void setOnFailure(SingleAction<NotifyFailureArgs> value)
  {
    this._onFailure = value;
  }
  public void setOnSuccess(SingleAction<NotifySuccessArgs> value)
  {
    this._onSuccess = value;
  }
  
  public void setTag(String value) throws Exception
  {
    super.setExtensionValueJson("fm.tag", fm.Serializer.serializeString(value), false);
  }
}
