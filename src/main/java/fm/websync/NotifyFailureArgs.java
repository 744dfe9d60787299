/*
 * Gives a failed notify request's handler the target client ID and tag, read from extension JSON,
 * and the payload as bytes or JSON. The payload getters use a lazy two-form cache: whichever form
 * is present is returned, and the other is derived through base64 and stored for later calls.
 */
package fm.websync;

import fm.Crypto;
import fm.Guid;
import fm.Holder;
import fm.NullableGuid;

public class NotifyFailureArgs extends BaseFailureArgs
{
  /**
   * These fields are package-private and no method here assigns them; the getters only fill
   * whichever form is missing.
   */
  byte[] __dataBytes;
  String __dataJson;
  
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
      // A failed base64 decode caches null, so getIsBinary is false for JSON that does not hold a
      // base64 string.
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
      return this.__dataJson = fm.Serializer.serializeString(Crypto.base64Encode(dataBytes));
    }
    else
    {
      return null;
    }
  }
  public boolean getIsBinary() throws Exception
  {
    return getDataBytes() != null;
  }
  
  public String getTag() throws Exception
  {
    return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
  }
}
