/*
 * Represents a notification aimed at one client and converts it to and from the generic Message
 * type and JSON. The target client ID and the optional tag have no fields of their own. They are
 * stored as JSON-encoded extension values under "fm.notify" and "fm.tag", so each getter decodes
 * the value and each setter re-encodes it on every call. fromMessage copies the message's notify
 * client ID into that extension. toMessage builds a "/meta/notify" message and copies the ID back
 * into the message's own notify field. The array forms convert element by element.
 */
package fm.websync;

import fm.ArrayExtensions;
import fm.Guid;
import fm.NullableGuid;

public class Notification extends BaseMessage
{
  public static Notification fromJson(String json) throws Exception
  {
    return Serializer.deserializeNotification(json);
  }
  public static Notification[] fromJsonMultiple(String json) throws Exception
  {
    return Serializer.deserializeNotificationArray(json);
  }
  public static Notification fromMessage(Message message) throws Exception
  {
    if (message == null)
    {
      return null;
    }
    Notification notification = new Notification();
    notification.setClientId(message.getNotifyClientId().getValue());
    notification.setSuccessful(message.getSuccessful());
    notification.setError(message.getError());
    notification.setTimestamp(message.getTimestamp());
    notification.setDataJson(message.getDataJson());
    notification.setExtensions(message.getExtensions());
    return notification;
  }
  public static Notification[] fromMessages(Message[] messages) throws Exception
  {
    if (messages == null)
    {
      return null;
    }
    // The output array has the same length as the input; a null element becomes a null entry
    // because fromMessage returns null for it.
    Notification[] notifications = new Notification[ArrayExtensions.getLength(messages)];
    int i = 0;
    while (i < ArrayExtensions.getLength(messages))
    {
      notifications[i] = Notification.fromMessage(messages[i]);
      i++;
    }
    return notifications;
  }
  public Guid getClientId() throws Exception
  {
    // The ID is decoded from the "fm.notify" extension JSON each time; when that holds no value,
    // Guid.empty is returned rather than null.
    NullableGuid clientId = fm.Serializer.deserializeGuid(super.getExtensionValueJson("fm.notify"));
    if (clientId.getHasValue())
    {
      return clientId.getValue();
    }
    return Guid.empty;
  }
  
  public String getTag() throws Exception
  {
    return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
  }
  public Notification()
  {
  }
  public Notification(Guid clientId) throws Exception
  {
    this.setClientId(clientId);
  }
  public Notification(Guid clientId, String dataJson) throws Exception
  {
    // The shorter data constructors delegate here with a null tag, so every form writes the client
    // ID first, then the data, then the tag.
    this(clientId, dataJson, (String)null);
  }
  public Notification(Guid clientId, String dataJson, String tag) throws Exception
  {
    this.setClientId(clientId);
    super.setDataJson(dataJson);
    this.setTag(tag);
  }
  public Notification(Guid clientId, byte[] dataBytes) throws Exception
  {
    this(clientId, dataBytes, (String)null);
  }
  public Notification(Guid clientId, byte[] dataBytes, String tag) throws Exception
  {
    this.setClientId(clientId);
    super.setDataBytes(dataBytes);
    this.setTag(tag);
  }
  public void setClientId(Guid value) throws Exception
  {
    super.setExtensionValueJson("fm.notify", fm.Serializer.serializeGuid(new NullableGuid(value)), false);
    super.setIsDirty(true);
  }
  
  public void setTag(String value) throws Exception
  {
    super.setExtensionValueJson("fm.tag", fm.Serializer.serializeString(value), false);
    super.setIsDirty(true);
  }
  
  public String toJson()
  {
    return Notification.toJson(this);
  }
  public static String toJson(Notification notification)
  {
    return Serializer.serializeNotification(notification);
  }
  public static String toJsonMultiple(Notification[] notifications)
  {
    return Serializer.serializeNotificationArray(notifications);
  }
  public static Message toMessage(Notification notification) throws Exception
  {
    if (notification == null)
    {
      return null;
    }
    // The ID goes into the message's dedicated notify field, read through getClientId; a missing
    // ID therefore arrives as Guid.empty wrapped as a present NullableGuid value.
    Message message = new Message("/meta/notify");
    message.setNotifyClientId(new NullableGuid(notification.getClientId()));
    message.setSuccessful(notification.getSuccessful());
    message.setError(notification.getError());
    message.setTimestamp(notification.getTimestamp());
    message.setDataJson(notification.getDataJson());
    message.setExtensions(notification.getExtensions());
    return message;
  }
  public static Message[] toMessages(Notification[] notifications) throws Exception
  {
    if (notifications == null)
    {
      return null;
    }
    // The array keeps the input's length, and null notifications map to null messages through
    // toMessage.
    Message[] messages = new Message[ArrayExtensions.getLength(notifications)];
    int i = 0;
    while (i < ArrayExtensions.getLength(notifications))
    {
      messages[i] = Notification.toMessage(notifications[i]);
      i++;
    }
    return messages;
  }
}
