/*
 * Arguments for a received notification, adding the sender's identity parsed from the
 * "fm.notifying" extension.
 */
package fm.websync;

import fm.Global;

public class NotifyReceiveArgs extends BaseReceiveArgs
{
  public NotifyingClient getNotifyingClient() throws Exception
  {
    return NotifyingClient.fromJson(super.getExtensionValueJson("fm.notifying"));
  }
  
  public boolean getWasSentByMe() throws Exception
  {
    // True only if the sender and the local client are both known, the sender has a client ID, and
    // it equals the local one; the extension is parsed anew on each getNotifyingClient call.
    return
      (
        this.getNotifyingClient() != null
        && super.getClient() != null
        && this.getNotifyingClient().getClientId().getHasValue()
        && Global.equals(this.getNotifyingClient().getClientId().getValue(), super.getClient().getClientId())
      );
  }
  public NotifyReceiveArgs(String json, byte[] data, ConnectionType connectionType, int transferCode)
  {
    super(json, data, connectionType, transferCode);
  }
}
