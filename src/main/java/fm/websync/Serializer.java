/*
 * Converts the websync objects (advice, messages, notifications, publications, records, clients
 * and subscriptions) to and from JSON text, and hands the JSON parsing and writing to
 * fm.Serializer. Each object deserializer gives fm.Serializer two things: a factory for an empty
 * instance, and a callback that receives that instance along with a key and that key's JSON text.
 * The callback routes the keys it knows to setters, and calls the child type's deserializer for
 * nested values. Each object serializer passes a callback that fills a key-to-JSON-text map,
 * mostly leaving out fields that hold no value. Connection types, reconnect advice and timestamps
 * are mapped by hand between enum or date values and fixed strings.
 */
package fm.websync;

import fm.ArrayExtensions;
import fm.DateExtensions;
import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.Global;
import fm.HashMapExtensions;
import fm.IntegerExtensions;
import fm.IntegerHolder;
import fm.NullableBoolean;
import fm.NullableDate;
import fm.NullableGuid;
import fm.ParseAssistant;
import fm.SerializeCallback;
import fm.StringExtensions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds static helpers only and keeps no fields. The single and array form of each type share one
 * package-private callback, so both forms read and write exactly the same keys.
 */
class Serializer {

    /**
     * These factories supply the empty instances that the deserializers fill. Each one is wrapped
     * in an EmptyFunction, and the object it returns is the one the matching key callback then
     * receives and mutates.
     */
    static Advice createAdvice() {
        return new Advice();
    }

    static BaseAdvice createBaseAdvice() {
        return new BaseAdvice();
    }

    /**
     * Bound records are a plain map from record key to Record. deserializeBoundRecordsCallback
     * adds one entry per key in the JSON object.
     */
    static HashMap<String,Record> createBoundRecords() {
        return new HashMap<String,Record>();
    }

    static Extensions createExtensions() {
        return new Extensions();
    }

    static Message createMessage() {
        return new Message();
    }

    static Notification createNotification() {
        return new Notification();
    }

    static NotifyingClient createNotifyingClient() {
        return new NotifyingClient();
    }

    static Publication createPublication() {
        return new Publication();
    }

    static PublishingClient createPublishingClient() {
        return new PublishingClient();
    }

    /**
     * The record starts with the key "key". When the JSON carries a "key" field,
     * deserializeRecordCallback replaces it through setKey. The Record constructor declares
     * Exception, so this factory must declare it as well.
     */
    static Record createRecord() throws Exception {
        return new Record("key");
    }

    static SubscribedClient createSubscribedClient() {
        return new SubscribedClient();
    }

    /**
     * Private, and used only by the two subscription deserializers. The subscription starts on
     * channel "/" until a "channel" field is read and setChannel overrides it.
     */
    private static Subscription createSubscription() throws Exception {
        return new Subscription("/");
    }

    /**
     * Reads one advice object. The factory and the key callback are anonymous classes whose invoke
     * methods declare no checked exceptions, which is why each body wraps its call in try/catch.
     */
    public static Advice deserializeAdvice(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<Advice>() {
            public Advice invoke() {
                try {
                    // If the factory throws, null is handed to fm.Serializer as the new instance
                    // instead of an exception. This same pattern repeats for every type below.
                    return createAdvice();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Advice>() {
            public void invoke(Advice advice, String key, String json) {
                try {
                    // Any exception thrown while handling one key is discarded here, so
                    // fm.Serializer never sees it. The property for that key stays unset, and the
                    // instance is still returned with whatever other keys were set.
                    deserializeAdviceCallback(advice, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Each of the three transport keys holds a nested BaseAdvice block, parsed on its own. Every
     * other key goes to the base callback. That compiles because an Advice is passed where a
     * BaseAdvice is expected, so top-level hosts, interval and reconnect land on the Advice
     * itself.
     */
    static void deserializeAdviceCallback(Advice advice, String key, String json) throws Exception {
        if (key.equals("websocket")) {
            advice.setWebSocket(deserializeBaseAdvice(json));
        }
        else if (key.equals("long-polling")) {
            advice.setLongPolling(deserializeBaseAdvice(json));
        }
        else if (key.equals("callback-polling")) {
            advice.setCallbackPolling(deserializeBaseAdvice(json));
        }
        else {
            deserializeBaseAdviceCallback(advice, key, json);
        }
    }

    /**
     * Reads a bare BaseAdvice. deserializeAdviceCallback also uses this for the websocket,
     * long-polling and callback-polling sub-objects.
     */
    public static BaseAdvice deserializeBaseAdvice(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<BaseAdvice>() {
            public BaseAdvice invoke() {
                try {
                    return createBaseAdvice();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<BaseAdvice>() {
            public void invoke(BaseAdvice advice, String key, String json) {
                try {
                    deserializeBaseAdviceCallback(advice, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * A null key and any unrecognised key are both ignored, so extra fields in the advice pass
     * through without effect. Key matching is exact and case-sensitive.
     */
    static void deserializeBaseAdviceCallback(BaseAdvice advice, String key, String json) throws Exception {
        if (key != null) {
            if (Global.equals(key, "hosts")) {
                advice.setHosts(fm.Serializer.deserializeStringArray(json));
            }
            else if (Global.equals(key, "interval")) {
                advice.setInterval(fm.Serializer.deserializeInteger(json));
            }
            else if (Global.equals(key, "reconnect")) {
                // deserializeReconnect throws for any value other than retry, handshake or none.
                // That exception reaches the anonymous callback's catch, so the reconnect property
                // stays unset while hosts and interval from the same object still load. For
                // example, "reconnect":"later" leaves reconnect without a value.
                advice.setReconnect(new NullableReconnect(deserializeReconnect(json)));
            }
        }
    }

    /**
     * Uses fm.Serializer.deserializeObject rather than the Fast variant, with a HashMap as the
     * target. Each key of the JSON object becomes one Record.
     */
    public static HashMap<String,Record> deserializeBoundRecords(String s) throws Exception {
        return fm.Serializer.deserializeObject(s, new EmptyFunction<HashMap<String,Record>>() {
            public HashMap<String,Record> invoke() {
                try {
                    return createBoundRecords();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<HashMap<String,Record>>() {
            public void invoke(HashMap<String,Record> boundRecords, String key, String json) {
                try {
                    deserializeBoundRecordsCallback(boundRecords, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void deserializeBoundRecordsCallback(HashMap<String,Record> boundRecords, String key, String json) throws Exception {
        // Builds each entry as a Record named by its JSON key, holding the entry's JSON text
        // through deserializeRaw. For example, {"a":1,"b":{"x":2}} gives record "a" holding 1 and
        // record "b" holding {"x":2}. A repeated key replaces the earlier record, as HashMap.put
        // does.
        HashMapExtensions.getItem(boundRecords).put(key, new Record(key, fm.Serializer.deserializeRaw(json)));
    }

    /**
     * Decodes the JSON string and matches it exactly against the five known names. Any other text,
     * including a different letter case such as "WebSocket", returns ConnectionType.Unknown rather
     * than throwing.
     */
    public static ConnectionType deserializeConnectionType(String s) throws Exception {
        String connectionTypeString = fm.Serializer.deserializeString(s);
        if (connectionTypeString.equals("long-polling")) {
            return ConnectionType.LongPolling;
        }
        else if (connectionTypeString.equals("callback-polling")) {
            return ConnectionType.CallbackPolling;
        }
        else if (connectionTypeString.equals("websocket")) {
            return ConnectionType.WebSocket;
        }
        else if (connectionTypeString.equals("iframe")) {
            return ConnectionType.IFrame;
        }
        else if (connectionTypeString.equals("flash")) {
            return ConnectionType.Flash;
        }
        else {
            return ConnectionType.Unknown;
        }
    }

    public static ConnectionType[] deserializeConnectionTypeArray(String s) throws Exception {
        // Returns null unless the text is at least two characters long, starts with '[' and ends
        // with ']'. Null, empty, the literal null and a bare string such as "websocket" all return
        // null.
        if (!StringExtensions.isNullOrEmpty(s) && !Global.equals(s, "null") && StringExtensions.getLength(s) >= 2 && s.charAt(0) == '[' && s.charAt(StringExtensions.getLength(s) - 1) == ']') {
            // Strips the surrounding brackets so that only the comma-separated elements are left
            // for splitting.
            String json = StringExtensions.substring(s, 1, StringExtensions.getLength(s) - 2);
            // Splits on every comma, so each piece is one quoted connection type name. The array
            // length equals the number of pieces. For example, ["websocket","flash"] gives two
            // elements, WebSocket and Flash, and an unknown name becomes Unknown in its slot
            // instead of failing the whole array.
            String[] jsonArray = StringExtensions.split(json, new char[] { ',' });
            ConnectionType[] connectionTypeArray = new ConnectionType[ArrayExtensions.getLength(jsonArray)];
            for (int i = 0; i < ArrayExtensions.getLength(jsonArray); i++) {
                connectionTypeArray[i] = deserializeConnectionType(jsonArray[i]);
            }
            return connectionTypeArray;
        }
        else {
            return null;
        }
    }

    /**
     * Reads the "ext" object of a message, notification or publication. Every key it contains is
     * kept, with no filtering.
     */
    public static Extensions deserializeExtensions(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<Extensions>() {
            public Extensions invoke() {
                try {
                    return createExtensions();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Extensions>() {
            public void invoke(Extensions extensions, String key, String json) {
                try {
                    deserializeExtensionsCallback(extensions, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void deserializeExtensionsCallback(Extensions extensions, String key, String json) throws Exception {
        // Stores each extension under its own name as JSON text. The false argument goes straight
        // to setValueJson.
        extensions.setValueJson(key, fm.Serializer.deserializeRaw(json), false);
    }

    /**
     * Reads one message. All key handling is in deserializeMessageCallback, which the array form
     * shares.
     */
    public static Message deserializeMessage(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<Message>() {
            public Message invoke() {
                try {
                    return createMessage();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Message>() {
            public void invoke(Message message, String key, String json) {
                try {
                    deserializeMessageCallback(message, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * fm.Serializer returns a list for the array form. A null list gives a null result; otherwise
     * the list is copied, in order, into a Message array.
     */
    public static Message[] deserializeMessageArray(String s) throws Exception {
        ArrayList<Message> messages = fm.Serializer.deserializeObjectArrayFast(s, new EmptyFunction<Message>() {
            public Message invoke() {
                try {
                    return createMessage();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Message>() {
            public void invoke(Message message, String key, String json) {
                try {
                    deserializeMessageCallback(message, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
        if (messages == null) {
            return null;
        }
        
        return messages.toArray(new Message[0]);
    }

    /**
     * Validation is switched off before the setter for this key runs and switched back on
     * afterwards, so each key is set with validation disabled. Keys are matched exactly, and
     * unknown keys set nothing but still pass through both setValidate calls.
     */
    static void deserializeMessageCallback(Message message, String key, String json) throws Exception {
        message.setValidate(false);
        if (key.equals("advice")) {
            message.setAdvice(deserializeAdvice(json));
        }
        else if (key.equals("binding")) {
            // The wire key "binding" fills the message's records through the record array parser.
            // A missing or non-array value gives null records.
            message.setRecords(deserializeRecordArray(json));
        }
        else if (key.equals("channel")) {
            // "channel" is stored as the Bayeux channel, which is separate from the subscription
            // channels handled below.
            message.setBayeuxChannel(fm.Serializer.deserializeString(json));
        }
        else if (key.equals("clientId")) {
            message.setClientId(fm.Serializer.deserializeGuid(json));
        }
        else if (key.equals("connectionType")) {
            // The connection type is wrapped so that an unrecognised name is stored as the Unknown
            // value rather than being left empty.
            message.setConnectionType(new NullableConnectionType(deserializeConnectionType(json)));
        }
        else if (key.equals("data")) {
            message.setDataJson(fm.Serializer.deserializeRaw(json));
        }
        else if (key.equals("error")) {
            message.setError(fm.Serializer.deserializeString(json));
        }
        else if (key.equals("ext")) {
            message.setExtensions(deserializeExtensions(json));
        }
        else if (key.equals("id")) {
            message.setId(fm.Serializer.deserializeString(json));
        }
        else if (key.equals("minimumVersion")) {
            message.setMinimumVersion(fm.Serializer.deserializeString(json));
        }
        else if (key.equals("subscription")) {
            // "subscription" may be a single string or an array. A single non-empty string becomes
            // a one-element array. An empty or null string leaves the channels untouched. Text
            // starting with '[' goes to the string array parser. For example, "/a" gives ["/a"],
            // and ["/a","/b"] gives two channels.
            if (!json.startsWith("[")) {
                String s = fm.Serializer.deserializeString(json);
                if (!StringExtensions.isNullOrEmpty(s)) {
                    message.setChannels(new String[] { s });
                }
            }
            else {
                message.setChannels(fm.Serializer.deserializeStringArray(json));
            }
        }
        else if (key.equals("successful")) {
            NullableBoolean successful = fm.Serializer.deserializeBoolean(json);
            // successful becomes true only when the NullableBoolean has a value and that value is
            // true. A false value, or one with no value, gives false.
            message.setSuccessful(successful.hasValue() && successful.getValue());
        }
        else if (key.equals("supportedConnectionTypes")) {
            message.setSupportedConnectionTypes(deserializeConnectionTypeArray(json));
        }
        else if (key.equals("timestamp")) {
            // deserializeTimestamp falls back to the current UTC time, so this wrapped date always
            // has a value even when the text cannot be read.
            message.setTimestamp(new NullableDate(deserializeTimestamp(json)));
        }
        else if (key.equals("version")) {
            message.setVersion(fm.Serializer.deserializeString(json));
        }
        message.setValidate(true);
    }

    /**
     * Reads one notification. Its keys are handled by deserializeNotificationCallback, which the
     * array form shares.
     */
    public static Notification deserializeNotification(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<Notification>() {
            public Notification invoke() {
                try {
                    return createNotification();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Notification>() {
            public void invoke(Notification notification, String key, String json) {
                try {
                    deserializeNotificationCallback(notification, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * A null list from fm.Serializer gives a null result; otherwise the notifications keep their
     * order in the returned array.
     */
    public static Notification[] deserializeNotificationArray(String s) throws Exception {
        ArrayList<Notification> notifications = fm.Serializer.deserializeObjectArrayFast(s, new EmptyFunction<Notification>() {
            public Notification invoke() {
                try {
                    return createNotification();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Notification>() {
            public void invoke(Notification notification, String key, String json) {
                try {
                    deserializeNotificationCallback(notification, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
        if (notifications == null) {
            return null;
        }
        
        return notifications.toArray(new Notification[0]);
    }

    /**
     * Only data, ext, successful, error and timestamp are recognised. A null key or any other key
     * sets nothing, but validation is still switched off and back on around it.
     */
    static void deserializeNotificationCallback(Notification notification, String key, String json) throws Exception {
        notification.setValidate(false);
        if (key != null) {
            if (Global.equals(key, "data")) {
                notification.setDataJson(fm.Serializer.deserializeRaw(json));
            }
            else if (Global.equals(key, "ext")) {
                notification.setExtensions(deserializeExtensions(json));
            }
            else if (Global.equals(key, "successful")) {
                NullableBoolean successful = fm.Serializer.deserializeBoolean(json);
                // A missing value or false both store false, matching how messages and
                // publications read this key.
                notification.setSuccessful(successful.hasValue() && successful.getValue());
            }
            else if (Global.equals(key, "error")) {
                notification.setError(fm.Serializer.deserializeString(json));
            }
            else if (Global.equals(key, "timestamp")) {
                notification.setTimestamp(new NullableDate(deserializeTimestamp(json)));
            }
        }
        notification.setValidate(true);
    }

    /**
     * Reads a notifying client, which carries only a client id and its bound records.
     */
    public static NotifyingClient deserializeNotifyingClient(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<NotifyingClient>() {
            public NotifyingClient invoke() {
                try {
                    return createNotifyingClient();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<NotifyingClient>() {
            public void invoke(NotifyingClient notifyingClient, String key, String json) {
                try {
                    deserializeNotifyingClientCallback(notifyingClient, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * clientId keeps its NullableGuid wrapper here. The subscribed client callback instead unwraps
     * it with getValue.
     */
    static void deserializeNotifyingClientCallback(NotifyingClient notifyingClient, String key, String json) throws Exception {
        if (key != null) {
            if (Global.equals(key, "clientId")) {
                notifyingClient.setClientId(fm.Serializer.deserializeGuid(json));
            }
            else if (Global.equals(key, "boundRecords")) {
                notifyingClient.setBoundRecords(deserializeBoundRecords(json));
            }
        }
    }

    /**
     * Reads one publication. Its keys are handled by deserializePublicationCallback, which the
     * array form shares.
     */
    public static Publication deserializePublication(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<Publication>() {
            public Publication invoke() {
                try {
                    return createPublication();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Publication>() {
            public void invoke(Publication publication, String key, String json) {
                try {
                    deserializePublicationCallback(publication, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * A null list from fm.Serializer gives a null result; otherwise the publications keep their
     * order in the returned array.
     */
    public static Publication[] deserializePublicationArray(String s) throws Exception {
        ArrayList<Publication> publications = fm.Serializer.deserializeObjectArrayFast(s, new EmptyFunction<Publication>() {
            public Publication invoke() {
                try {
                    return createPublication();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Publication>() {
            public void invoke(Publication publication, String key, String json) {
                try {
                    deserializePublicationCallback(publication, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
        if (publications == null) {
            return null;
        }
        
        return publications.toArray(new Publication[0]);
    }

    /**
     * Recognises channel, data, ext, successful, error and timestamp. The data stays JSON text,
     * and ext is parsed into an Extensions object.
     */
    static void deserializePublicationCallback(Publication publication, String key, String json) throws Exception {
        publication.setValidate(false);
        if (key != null) {
            if (Global.equals(key, "channel")) {
                publication.setChannel(fm.Serializer.deserializeString(json));
            }
            else if (Global.equals(key, "data")) {
                publication.setDataJson(fm.Serializer.deserializeRaw(json));
            }
            else if (Global.equals(key, "ext")) {
                publication.setExtensions(deserializeExtensions(json));
            }
            else if (Global.equals(key, "successful")) {
                NullableBoolean successful = fm.Serializer.deserializeBoolean(json);
                publication.setSuccessful(successful.hasValue() && successful.getValue());
            }
            else if (Global.equals(key, "error")) {
                publication.setError(fm.Serializer.deserializeString(json));
            }
            else if (Global.equals(key, "timestamp")) {
                publication.setTimestamp(new NullableDate(deserializeTimestamp(json)));
            }
        }
        publication.setValidate(true);
    }

    /**
     * Reads a publishing client. Its layout is the same as a notifying client: clientId plus
     * boundRecords.
     */
    public static PublishingClient deserializePublishingClient(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<PublishingClient>() {
            public PublishingClient invoke() {
                try {
                    return createPublishingClient();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<PublishingClient>() {
            public void invoke(PublishingClient publishingClient, String key, String json) {
                try {
                    deserializePublishingClientCallback(publishingClient, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * boundRecords is parsed into a map of records keyed by name, through deserializeBoundRecords.
     */
    static void deserializePublishingClientCallback(PublishingClient publishingClient, String key, String json) throws Exception {
        if (key != null) {
            if (Global.equals(key, "clientId")) {
                publishingClient.setClientId(fm.Serializer.deserializeGuid(json));
            }
            else if (Global.equals(key, "boundRecords")) {
                publishingClient.setBoundRecords(deserializeBoundRecords(json));
            }
        }
    }

    /**
     * Unlike the connection type decoder, this one has no fallback value. Any string other than
     * the three exact names throws, and callers catch that exception to leave reconnect unset.
     */
    public static Reconnect deserializeReconnect(String s) throws Exception {
        String reconnectString = fm.Serializer.deserializeString(s);
        if (reconnectString.equals("retry")) {
            return Reconnect.Retry;
        }
        else if (reconnectString.equals("handshake")) {
            return Reconnect.Handshake;
        }
        else if (reconnectString.equals("none")) {
            return Reconnect.None;
        }
        else {
            throw new Exception("Unknown reconnect advice.");
        }
    }

    /**
     * Reads one record, which starts with the key "key" from createRecord until a "key" field
     * replaces it.
     */
    public static Record deserializeRecord(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<Record>() {
            public Record invoke() {
                try {
                    return createRecord();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Record>() {
            public void invoke(Record record, String key, String json) {
                try {
                    deserializeRecordCallback(record, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Used for the "binding" key of a message. A null list gives a null result; otherwise the
     * records keep their JSON order.
     */
    public static Record[] deserializeRecordArray(String s) throws Exception {
        ArrayList<Record> records = fm.Serializer.deserializeObjectArrayFast(s, new EmptyFunction<Record>() {
            public Record invoke() {
                try {
                    return createRecord();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Record>() {
            public void invoke(Record record, String key, String json) {
                try {
                    deserializeRecordCallback(record, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
        if (records == null) {
            return null;
        }
        
        return records.toArray(new Record[0]);
    }

    /**
     * Only key, private and value are read. private becomes true only for an actual true, and
     * value is kept as JSON text. Validation is off while the chosen setter runs.
     */
    static void deserializeRecordCallback(Record record, String key, String json) throws Exception {
        record.setValidate(false);
        if (key != null) {
            if (Global.equals(key, "key")) {
                record.setKey(fm.Serializer.deserializeString(json));
            }
            else if (Global.equals(key, "private")) {
                NullableBoolean isPrivate = fm.Serializer.deserializeBoolean(json);
                record.setPrivate(isPrivate.hasValue() && isPrivate.getValue());
            }
            else if (Global.equals(key, "value")) {
                record.setValueJson(fm.Serializer.deserializeRaw(json));
            }
        }
        record.setValidate(true);
    }

    /**
     * Reads a subscribed client. Its key callback is shared with the array form below.
     */
    public static SubscribedClient deserializeSubscribedClient(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<SubscribedClient>() {
            public SubscribedClient invoke() {
                try {
                    return createSubscribedClient();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<SubscribedClient>() {
            public void invoke(SubscribedClient subscribedClient, String key, String json) {
                try {
                    deserializeSubscribedClientCallback(subscribedClient, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * A null list from fm.Serializer gives a null result; otherwise each element is a
     * SubscribedClient in the same order as the JSON array.
     */
    public static SubscribedClient[] deserializeSubscribedClientArray(String s) throws Exception {
        ArrayList<SubscribedClient> subscribedClients = fm.Serializer.deserializeObjectArrayFast(s, new EmptyFunction<SubscribedClient>() {
            public SubscribedClient invoke() {
                try {
                    return createSubscribedClient();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<SubscribedClient>() {
            public void invoke(SubscribedClient subscribedClient, String key, String json) {
                try {
                    deserializeSubscribedClientCallback(subscribedClient, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
        if (subscribedClients == null) {
            return null;
        }
        
        return subscribedClients.toArray(new SubscribedClient[0]);
    }

    static void deserializeSubscribedClientCallback(SubscribedClient subscribedClient, String key, String json) throws Exception {
        if (key != null) {
            if (Global.equals(key, "clientId")) {
                // The NullableGuid from deserializeGuid is unwrapped before storing, so this
                // setter takes a plain id rather than a nullable one.
                subscribedClient.setClientId(fm.Serializer.deserializeGuid(json).getValue());
            }
            else if (Global.equals(key, "boundRecords")) {
                subscribedClient.setBoundRecords(deserializeBoundRecords(json));
            }
        }
    }

    /**
     * Reads one subscription. Only channel and tag are recognised.
     */
    public static Subscription deserializeSubscription(String s) throws Exception {
        return fm.Serializer.deserializeObjectFast(s, new EmptyFunction<Subscription>() {
            public Subscription invoke() {
                try {
                    return createSubscription();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Subscription>() {
            public void invoke(Subscription subscription, String key, String json) {
                try {
                    deserializeSubscriptionCallback(subscription, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * A null list from fm.Serializer gives a null result; otherwise each element is a Subscription
     * that started on channel "/" before its own "channel" key was applied.
     */
    public static Subscription[] deserializeSubscriptionArray(String s) throws Exception {
        ArrayList<Subscription> subscriptions = fm.Serializer.deserializeObjectArrayFast(s, new EmptyFunction<Subscription>() {
            public Subscription invoke() {
                try {
                    return createSubscription();
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }, new DeserializeCallback<Subscription>() {
            public void invoke(Subscription subscription, String key, String json) {
                try {
                    deserializeSubscriptionCallback(subscription, key, json);
                }
                catch (Exception ex) {
                }
            }
        });
        if (subscriptions == null) {
            return null;
        }
        
        return subscriptions.toArray(new Subscription[0]);
    }

    /**
     * A null or unknown key is ignored. Both recognised fields are plain strings.
     */
    private static void deserializeSubscriptionCallback(Subscription subscription, String key, String json) throws Exception {
        if (key != null) {
            if (Global.equals(key, "channel")) {
                subscription.setChannel(fm.Serializer.deserializeString(json));
            }
            else if (Global.equals(key, "tag")) {
                subscription.setTag(fm.Serializer.deserializeString(json));
            }
        }
    }

    /**
     * Parses text of the form YYYY-MM-DDThh:mm:ss.ff into a date using whole-second precision. The
     * fraction must be present but is never read.
     */
    static Date deserializeTimestamp(String s) throws Exception {
        String timestamp = fm.Serializer.deserializeString(s);
        // now is taken before any parsing and is returned for empty or malformed input. Callers
        // therefore never get null, and cannot tell a fallback from a real timestamp.
        Date now = DateExtensions.getUtcNow();
        if (!StringExtensions.isNullOrEmpty(timestamp)) {
            // Requires exactly one 'T'. The date part then needs exactly two '-' and the time part
            // exactly two ':'. A trailing offset such as +01:00 adds a third ':' and makes the
            // result now.
            String[] timestampParts = StringExtensions.split(timestamp, new char[] { 'T' });
            if (ArrayExtensions.getLength(timestampParts) != 2) {
                return now;
            }
            String dateString = timestampParts[0];
            String timeString = timestampParts[1];
            String[] dateParts = StringExtensions.split(dateString, new char[] { '-' });
            if (ArrayExtensions.getLength(dateParts) != 3) {
                return now;
            }
            String yearString = dateParts[0];
            String monthString = dateParts[1];
            String dayString = dateParts[2];
            String[] timeParts = StringExtensions.split(timeString, new char[] { ':' });
            if (ArrayExtensions.getLength(timeParts) != 3) {
                return now;
            }
            String hourString = timeParts[0];
            String minuteString = timeParts[1];
            // Requires exactly one '.' in the seconds part. hh:mm:ss with no fraction returns now.
            // A suffix after the fraction, such as .00Z, stays in the ignored part, so that form
            // still parses.
            String secondParts[] = StringExtensions.split(timeParts[2], new char[] { '.' });
            if (ArrayExtensions.getLength(secondParts) != 2) {
                return now;
            }
            String secondString = secondParts[0];
            IntegerHolder year = new IntegerHolder(0);
            boolean parsedYear = ParseAssistant.tryParseIntegerValue(yearString, year);
            IntegerHolder month = new IntegerHolder(0);
            boolean parsedMonth = ParseAssistant.tryParseIntegerValue(monthString, month);
            IntegerHolder day = new IntegerHolder(0);
            boolean parsedDay = ParseAssistant.tryParseIntegerValue(dayString, day);
            IntegerHolder hour = new IntegerHolder(0);
            boolean parsedHour = ParseAssistant.tryParseIntegerValue(hourString, hour);
            IntegerHolder minute = new IntegerHolder(0);
            boolean parsedMinute = ParseAssistant.tryParseIntegerValue(minuteString, minute);
            IntegerHolder second = new IntegerHolder(0);
            boolean parsedSecond = ParseAssistant.tryParseIntegerValue(secondString, second);
            // All six fields must parse as integers, and one failure returns now. No range check
            // happens here: values such as month 13 go straight to DateExtensions.createDate.
            if (parsedYear && parsedMonth && parsedDay && parsedHour && parsedMinute && parsedSecond) {
                return DateExtensions.createDate(year.getValue(), month.getValue(), day.getValue(), hour.getValue(), minute.getValue(), second.getValue());
            }
            else {
                return now;
            }
        }
        else {
            return now;
        }
    }

    /**
     * Writes one advice object, with fields first gathered into a key-to-JSON map by
     * serializeAdviceCallback.
     */
    public static String serializeAdvice(Advice advice) {
        return fm.Serializer.serializeObjectFast(advice, new SerializeCallback<Advice>() {
            public void invoke(Advice advice, HashMap<String,String> output) {
                try {
                    serializeAdviceCallback(advice, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void serializeAdviceCallback(Advice advice, HashMap<String,String> output) {
        // The base fields are written first, then each transport block that is set. A transport
        // block that is null is left out entirely rather than written as null.
        serializeBaseAdviceCallback(advice, output);
        if (advice.getWebSocket() != null) {
            HashMapExtensions.getItem(output).put("websocket", serializeBaseAdvice(advice.getWebSocket()));
        }
        if (advice.getLongPolling() != null) {
            HashMapExtensions.getItem(output).put("long-polling", serializeBaseAdvice(advice.getLongPolling()));
        }
        if (advice.getCallbackPolling() != null) {
            HashMapExtensions.getItem(output).put("callback-polling", serializeBaseAdvice(advice.getCallbackPolling()));
        }
    }

    /**
     * Writes a bare BaseAdvice. serializeAdviceCallback also uses this for the nested transport
     * blocks.
     */
    public static String serializeBaseAdvice(BaseAdvice baseAdvice) {
        return fm.Serializer.serializeObjectFast(baseAdvice, new SerializeCallback<BaseAdvice>() {
            public void invoke(BaseAdvice baseAdvice, HashMap<String,String> output) {
                try {
                    serializeBaseAdviceCallback(baseAdvice, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void serializeBaseAdviceCallback(BaseAdvice baseAdvice, HashMap<String,String> output) {
        if (baseAdvice.getHosts() != null) {
            // Each value put into the map is already JSON text, produced by the matching
            // fm.Serializer method.
            HashMapExtensions.getItem(output).put("hosts", fm.Serializer.serializeStringArray(baseAdvice.getHosts()));
        }
        // interval and reconnect are written only when they hold a value. hosts is written only
        // when it is not null.
        if (baseAdvice.getInterval().getHasValue()) {
            HashMapExtensions.getItem(output).put("interval", fm.Serializer.serializeInteger(baseAdvice.getInterval()));
        }
        if (baseAdvice.getReconnect().getHasValue()) {
            HashMapExtensions.getItem(output).put("reconnect", serializeReconnect(baseAdvice.getReconnect().getValue()));
        }
    }

    /**
     * Uses serializeObject rather than the Fast variant, to match deserializeBoundRecords.
     */
    public static String serializeBoundRecords(HashMap<String,Record> boundRecords) {
        return fm.Serializer.serializeObject(boundRecords, new SerializeCallback<HashMap<String,Record>>() {
            public void invoke(HashMap<String,Record> boundRecords, HashMap<String,String> output) {
                try {
                    serializeBoundRecordsCallback(boundRecords, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void serializeBoundRecordsCallback(HashMap<String,Record> boundRecords, HashMap<String,String> output) {
        for (String key : HashMapExtensions.getKeys(boundRecords)) {
            // Each record is written under its map key as its raw value JSON, so the output has
            // the form {"name": value}. The Record's own key and private flag are not part of this
            // form, and reading it back rebuilds each record from the map key and value only.
            HashMapExtensions.getItem(output).put(key, fm.Serializer.serializeRaw(HashMapExtensions.getItem(boundRecords).get(key).getValueJson()));
        }
    }

    /**
     * Maps the enum to its wire name. Unknown, or any value not listed, passes null to
     * serializeString.
     */
    public static String serializeConnectionType(ConnectionType connectionType) {
        return fm.Serializer.serializeString(connectionType == ConnectionType.WebSocket ? "websocket" : (connectionType == ConnectionType.LongPolling ? "long-polling" : (connectionType == ConnectionType.CallbackPolling ? "callback-polling" : (connectionType == ConnectionType.IFrame ? "iframe" : (connectionType == ConnectionType.Flash ? "flash" : null)))));
    }

    public static String serializeConnectionTypeArray(ConnectionType[] connectionTypeArray) {
        String[] jsonArray = new String[ArrayExtensions.getLength(connectionTypeArray)];
        for (int i = 0; i < ArrayExtensions.getLength(connectionTypeArray); i++) {
            jsonArray[i] = serializeConnectionType(connectionTypeArray[i]);
        }
        // Elements are joined with commas inside brackets, so an empty array gives "[]" and
        // [WebSocket, Flash] gives the two quoted names separated by a comma.
        return StringExtensions.concat("[", StringExtensions.join(",", jsonArray), "]");
    }

    /**
     * Writes the "ext" object. Its key callback copies every extension by name.
     */
    public static String serializeExtensions(Extensions extensions) {
        return fm.Serializer.serializeObjectFast(extensions, new SerializeCallback<Extensions>() {
            public void invoke(Extensions extensions, HashMap<String,String> output) {
                try {
                    serializeExtensionsCallback(extensions, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void serializeExtensionsCallback(Extensions extensions, HashMap<String,String> output) {
        for (String name : extensions.getNames()) {
            // Each extension's stored JSON text is written through serializeRaw. The names come
            // from extensions.getNames, so every stored extension is written.
            HashMapExtensions.getItem(output).put(name, fm.Serializer.serializeRaw(extensions.getValueJson(name)));
        }
    }

    /**
     * Writes one message. The key callback is shared with the array form so both produce the same
     * keys.
     */
    public static String serializeMessage(Message message) {
        return fm.Serializer.serializeObjectFast(message, new SerializeCallback<Message>() {
            public void invoke(Message message, HashMap<String,String> output) {
                try {
                    serializeMessageCallback(message, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The array form uses the same per-message callback for every element.
     */
    public static String serializeMessageArray(Message[] messageArray) {
        return fm.Serializer.serializeObjectArrayFast(messageArray, new SerializeCallback<Message>() {
            public void invoke(Message message, HashMap<String,String> output) {
                try {
                    serializeMessageCallback(message, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Only fields that hold a value are written. Several keys are further limited by the message
     * type or by their contents, as noted below.
     */
    static void serializeMessageCallback(Message message, HashMap<String,String> output) {
        if (message.getClientId().getHasValue()) {
            HashMapExtensions.getItem(output).put("clientId", fm.Serializer.serializeGuid(message.getClientId()));
        }
        if (message.getTimestamp().getHasValue()) {
            HashMapExtensions.getItem(output).put("timestamp", serializeTimestamp(message.getTimestamp()));
        }
        if (message.getAdvice() != null) {
            HashMapExtensions.getItem(output).put("advice", serializeAdvice(message.getAdvice()));
        }
        // "binding" is written only for Bind and Unbind messages. Records set on any other message
        // type are left out of the output.
        if (message.getRecords() != null && (Global.equals(message.getType(), MessageType.Bind) || Global.equals(message.getType(), MessageType.Unbind))) {
            HashMapExtensions.getItem(output).put("binding", serializeRecordArray(message.getRecords()));
        }
        if (message.getBayeuxChannel() != null) {
            HashMapExtensions.getItem(output).put("channel", fm.Serializer.serializeString(message.getBayeuxChannel()));
        }
        if (message.getConnectionType().getHasValue()) {
            HashMapExtensions.getItem(output).put("connectionType", serializeConnectionType(message.getConnectionType().getValue()));
        }
        if (message.getDataJson() != null) {
            HashMapExtensions.getItem(output).put("data", fm.Serializer.serializeRaw(message.getDataJson()));
        }
        if (message.getError() != null) {
            HashMapExtensions.getItem(output).put("error", fm.Serializer.serializeString(message.getError()));
        }
        // ext is written only when it holds at least one extension, so an empty extensions object
        // adds no key.
        if (message.getExtensions().getCount() > 0) {
            HashMapExtensions.getItem(output).put("ext", serializeExtensions(message.getExtensions()));
        }
        if (message.getId() != null) {
            HashMapExtensions.getItem(output).put("id", fm.Serializer.serializeString(message.getId()));
        }
        if (message.getMinimumVersion() != null) {
            HashMapExtensions.getItem(output).put("minimumVersion", fm.Serializer.serializeString(message.getMinimumVersion()));
        }
        // "subscription" is always written as an array, and only for Subscribe and Unsubscribe
        // messages. The reader also accepts a single string.
        if (message.getChannels() != null && (Global.equals(message.getType(), MessageType.Subscribe) || Global.equals(message.getType(), MessageType.Unsubscribe))) {
            HashMapExtensions.getItem(output).put("subscription", fm.Serializer.serializeStringArray(message.getChannels()));
        }
        // successful is written only when true. A false value adds no key, and reading that back
        // gives false, because the reader treats a missing value as false.
        if (message.getSuccessful()) {
            HashMapExtensions.getItem(output).put("successful", fm.Serializer.serializeBoolean(new NullableBoolean(message.getSuccessful())));
        }
        if (message.getSupportedConnectionTypes() != null) {
            HashMapExtensions.getItem(output).put("supportedConnectionTypes", serializeConnectionTypeArray(message.getSupportedConnectionTypes()));
        }
        if (message.getVersion() != null) {
            HashMapExtensions.getItem(output).put("version", fm.Serializer.serializeString(message.getVersion()));
        }
    }

    /**
     * Writes one notification. The key callback is shared with the array form.
     */
    public static String serializeNotification(Notification notification) {
        return fm.Serializer.serializeObjectFast(notification, new SerializeCallback<Notification>() {
            public void invoke(Notification notification, HashMap<String,String> output) {
                try {
                    serializeNotificationCallback(notification, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The array form uses the same per-notification callback for every element.
     */
    public static String serializeNotificationArray(Notification[] notificationArray) {
        return fm.Serializer.serializeObjectArrayFast(notificationArray, new SerializeCallback<Notification>() {
            public void invoke(Notification notification, HashMap<String,String> output) {
                try {
                    serializeNotificationCallback(notification, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void serializeNotificationCallback(Notification notification, HashMap<String,String> output) {
        if (notification.getError() != null) {
            HashMapExtensions.getItem(output).put("error", fm.Serializer.serializeString(notification.getError()));
        }
        // As with messages, a false successful value is omitted rather than written as false.
        if (notification.getSuccessful()) {
            HashMapExtensions.getItem(output).put("successful", fm.Serializer.serializeBoolean(new NullableBoolean(notification.getSuccessful())));
        }
        // The timestamp goes through serializeTimestamp, whose text deserializeTimestamp accepts
        // because it always includes the ".00" fraction.
        if (notification.getTimestamp().getHasValue()) {
            HashMapExtensions.getItem(output).put("timestamp", serializeTimestamp(notification.getTimestamp()));
        }
        if (notification.getExtensions().getCount() > 0) {
            HashMapExtensions.getItem(output).put("ext", serializeExtensions(notification.getExtensions()));
        }
        if (notification.getDataJson() != null) {
            HashMapExtensions.getItem(output).put("data", fm.Serializer.serializeRaw(notification.getDataJson()));
        }
    }

    /**
     * Writes a notifying client: clientId when it has a value, and boundRecords when the map is
     * not null.
     */
    public static String serializeNotifyingClient(NotifyingClient notifyingClient) {
        return fm.Serializer.serializeObjectFast(notifyingClient, new SerializeCallback<NotifyingClient>() {
            public void invoke(NotifyingClient notifyingClient, HashMap<String,String> output) {
                try {
                    serializeNotifyingClientCallback(notifyingClient, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void serializeNotifyingClientCallback(NotifyingClient notifyingClient, HashMap<String,String> output) {
        if (notifyingClient.getClientId().getHasValue()) {
            HashMapExtensions.getItem(output).put("clientId", fm.Serializer.serializeGuid(notifyingClient.getClientId()));
        }
        if (notifyingClient.getBoundRecords() != null) {
            HashMapExtensions.getItem(output).put("boundRecords", serializeBoundRecords(notifyingClient.getBoundRecords()));
        }
    }

    /**
     * Writes one publication. The key callback is shared with the array form.
     */
    public static String serializePublication(Publication publication) {
        return fm.Serializer.serializeObjectFast(publication, new SerializeCallback<Publication>() {
            public void invoke(Publication publication, HashMap<String,String> output) {
                try {
                    serializePublicationCallback(publication, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The array form uses the same per-publication callback for every element.
     */
    public static String serializePublicationArray(Publication[] publicationArray) {
        return fm.Serializer.serializeObjectArrayFast(publicationArray, new SerializeCallback<Publication>() {
            public void invoke(Publication publication, HashMap<String,String> output) {
                try {
                    serializePublicationCallback(publication, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Writes the same six keys that deserializePublicationCallback reads. Each is added only when
     * set, and successful only when true.
     */
    static void serializePublicationCallback(Publication publication, HashMap<String,String> output) {
        if (publication.getChannel() != null) {
            HashMapExtensions.getItem(output).put("channel", fm.Serializer.serializeString(publication.getChannel()));
        }
        if (publication.getError() != null) {
            HashMapExtensions.getItem(output).put("error", fm.Serializer.serializeString(publication.getError()));
        }
        if (publication.getSuccessful()) {
            HashMapExtensions.getItem(output).put("successful", fm.Serializer.serializeBoolean(new NullableBoolean(publication.getSuccessful())));
        }
        if (publication.getTimestamp().getHasValue()) {
            HashMapExtensions.getItem(output).put("timestamp", serializeTimestamp(publication.getTimestamp()));
        }
        if (publication.getExtensions().getCount() > 0) {
            HashMapExtensions.getItem(output).put("ext", serializeExtensions(publication.getExtensions()));
        }
        if (publication.getDataJson() != null) {
            HashMapExtensions.getItem(output).put("data", fm.Serializer.serializeRaw(publication.getDataJson()));
        }
    }

    /**
     * Writes a publishing client in the same layout as a notifying client.
     */
    public static String serializePublishingClient(PublishingClient publishingClient) {
        return fm.Serializer.serializeObjectFast(publishingClient, new SerializeCallback<PublishingClient>() {
            public void invoke(PublishingClient publishingClient, HashMap<String,String> output) {
                try {
                    serializePublishingClientCallback(publishingClient, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void serializePublishingClientCallback(PublishingClient publishingClient, HashMap<String,String> output) {
        if (publishingClient.getClientId().getHasValue()) {
            HashMapExtensions.getItem(output).put("clientId", fm.Serializer.serializeGuid(publishingClient.getClientId()));
        }
        if (publishingClient.getBoundRecords() != null) {
            HashMapExtensions.getItem(output).put("boundRecords", serializeBoundRecords(publishingClient.getBoundRecords()));
        }
    }

    /**
     * Nothing to set up. Every method is static, and the class keeps no fields.
     */
    public Serializer() {
    }

    /**
     * Maps the enum back to retry, handshake or none, and passes null for anything else.
     * deserializeReconnect rejects any such other value.
     */
    public static String serializeReconnect(Reconnect reconnect) {
        return fm.Serializer.serializeString(reconnect == Reconnect.Retry ? "retry" : (reconnect == Reconnect.Handshake ? "handshake" : (reconnect == Reconnect.None ? "none" : null)));
    }

    /**
     * Writes one record. The key callback is shared with the array form used for message bindings.
     */
    public static String serializeRecord(Record record) {
        return fm.Serializer.serializeObjectFast(record, new SerializeCallback<Record>() {
            public void invoke(Record record, HashMap<String,String> output) {
                try {
                    serializeRecordCallback(record, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Used for the "binding" key of Bind and Unbind messages. Every record is written through the
     * same callback.
     */
    public static String serializeRecordArray(Record[] recordArray) {
        return fm.Serializer.serializeObjectArrayFast(recordArray, new SerializeCallback<Record>() {
            public void invoke(Record record, HashMap<String,String> output) {
                try {
                    serializeRecordCallback(record, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void serializeRecordCallback(Record record, HashMap<String,String> output) {
        if (record.getKey() != null) {
            HashMapExtensions.getItem(output).put("key", fm.Serializer.serializeString(record.getKey()));
        }
        // private is written only when true. The reader turns a missing value into false, so the
        // flag survives a round trip.
        if (record.getPrivate()) {
            HashMapExtensions.getItem(output).put("private", fm.Serializer.serializeBoolean(new NullableBoolean(record.getPrivate())));
        }
        // The value is written as its JSON text through serializeRaw.
        if (record.getValueJson() != null) {
            HashMapExtensions.getItem(output).put("value", fm.Serializer.serializeRaw(record.getValueJson()));
        }
    }

    /**
     * Writes a subscribed client. The key callback is shared with the array form.
     */
    public static String serializeSubscribedClient(SubscribedClient subscribedClient) {
        return fm.Serializer.serializeObjectFast(subscribedClient, new SerializeCallback<SubscribedClient>() {
            public void invoke(SubscribedClient subscribedClient, HashMap<String,String> output) {
                try {
                    serializeSubscribedClientCallback(subscribedClient, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The array form uses the same per-client callback for every element.
     */
    public static String serializeSubscribedClientArray(SubscribedClient[] subscribedClientArray) {
        return fm.Serializer.serializeObjectArrayFast(subscribedClientArray, new SerializeCallback<SubscribedClient>() {
            public void invoke(SubscribedClient subscribedClient, HashMap<String,String> output) {
                try {
                    serializeSubscribedClientCallback(subscribedClient, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    static void serializeSubscribedClientCallback(SubscribedClient subscribedClient, HashMap<String,String> output) {
        // clientId is always written, wrapped in a NullableGuid, because this client type stores a
        // plain id rather than an optional one.
        HashMapExtensions.getItem(output).put("clientId", fm.Serializer.serializeGuid(new NullableGuid(subscribedClient.getClientId())));
        if (subscribedClient.getBoundRecords() != null) {
            HashMapExtensions.getItem(output).put("boundRecords", serializeBoundRecords(subscribedClient.getBoundRecords()));
        }
    }

    /**
     * Writes one subscription. Its key callback is shared with the array form.
     */
    public static String serializeSubscription(Subscription subscription) {
        return fm.Serializer.serializeObjectFast(subscription, new SerializeCallback<Subscription>() {
            public void invoke(Subscription subscription, HashMap<String,String> output) {
                try {
                    serializeSubscriptionCallback(subscription, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The array form uses the same per-subscription callback for every element.
     */
    public static String serializeSubscriptionArray(Subscription[] subscriptionArray) {
        return fm.Serializer.serializeObjectArrayFast(subscriptionArray, new SerializeCallback<Subscription>() {
            public void invoke(Subscription subscription, HashMap<String,String> output) {
                try {
                    serializeSubscriptionCallback(subscription, output);
                }
                catch (Exception ex) {
                }
            }
        });
    }

    private static void serializeSubscriptionCallback(Subscription subscription, HashMap<String,String> output) {
        // channel is written unconditionally, while tag is added only when not null.
        HashMapExtensions.getItem(output).put("channel", fm.Serializer.serializeString(subscription.getChannel()));
        if (subscription.getTag() != null) {
            HashMapExtensions.getItem(output).put("tag", fm.Serializer.serializeString(subscription.getTag()));
        }
    }

    /**
     * Formats the date as YYYY-MM-DDThh:mm:ss.00 using the DateExtensions field getters. A
     * timestamp with no value passes null to serializeString.
     */
    static String serializeTimestamp(NullableDate timestamp) {
        String timestampString;
        if (timestamp.getHasValue()) {
            String yearString = IntegerExtensions.toString(Integer.valueOf(DateExtensions.getYear(timestamp.getValue())));
            String monthString = IntegerExtensions.toString(Integer.valueOf(DateExtensions.getMonth(timestamp.getValue())));
            String dayString = IntegerExtensions.toString(Integer.valueOf(DateExtensions.getDay(timestamp.getValue())));
            String hourString = IntegerExtensions.toString(Integer.valueOf(DateExtensions.getHour(timestamp.getValue())));
            String minuteString = IntegerExtensions.toString(Integer.valueOf(DateExtensions.getMinute(timestamp.getValue())));
            String secondString = IntegerExtensions.toString(Integer.valueOf(DateExtensions.getSecond(timestamp.getValue())));
            // Left-pads with zeros to a fixed width: four digits for the year and two for each
            // other field. For example, year 987 becomes 0987 and minute 5 becomes 05. Values
            // already wider are left as they are.
            while (StringExtensions.getLength(yearString) < 4) {
                yearString = StringExtensions.concat("0", yearString);
            }
            while (StringExtensions.getLength(monthString) < 2) {
                monthString = StringExtensions.concat("0", monthString);
            }
            while (StringExtensions.getLength(dayString) < 2) {
                dayString = StringExtensions.concat("0", dayString);
            }
            while (StringExtensions.getLength(hourString) < 2) {
                hourString = StringExtensions.concat("0", hourString);
            }
            while (StringExtensions.getLength(minuteString) < 2) {
                minuteString = StringExtensions.concat("0", minuteString);
            }
            while (StringExtensions.getLength(secondString) < 2) {
                secondString = StringExtensions.concat("0", secondString);
            }
            // The fraction is always the literal ".00", so sub-second precision is dropped.
            // deserializeTimestamp requires exactly this one-dot layout and ignores the digits
            // after it.
            timestampString = StringExtensions.format("{0}-{1}-{2}T{3}:{4}:{5}.00", new Object[] { yearString, monthString, dayString, hourString, minuteString, secondString });
        }
        else {
            timestampString = null;
        }
        return fm.Serializer.serializeString(timestampString);
    }
}
