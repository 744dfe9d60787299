/*
 * Builds chat join and leave on top of the client's bind, subscribe, unsubscribe and unbind
 * requests, and turns the server's subscriber notifications into per-user join and leave events.
 * join queues a bind of the user ID and nickname records, then a subscribe, in one batch. leave
 * queues an unsubscribe, then an unbind. The first callback of each pair stores a JoinState or
 * LeaveState on the caller's args; the second callback reads and removes it and then raises
 * success or failure, so the two callbacks must arrive in that order. All shared state is held as
 * dynamic values on the JoinArgs or LeaveArgs, including a user cache guarded by a lock object
 * that both process and onReceive use.
 */
package fm.websync.chat;

import fm.AsyncException;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.NullableGuid;
import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.BaseFailureArgs;
import fm.websync.BaseOutputArgs;
import fm.websync.BindArgs;
import fm.websync.BindFailureArgs;
import fm.websync.BindSuccessArgs;
import fm.websync.Client;
import fm.websync.Record;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeReceiveArgs;
import fm.websync.SubscribeSuccessArgs;
import fm.websync.SubscribedClient;
import fm.websync.UnbindArgs;
import fm.websync.UnbindFailureArgs;
import fm.websync.UnbindSuccessArgs;
import fm.websync.UnsubscribeArgs;
import fm.websync.UnsubscribeFailureArgs;
import fm.websync.UnsubscribeSuccessArgs;
import fm.websync.subscribers.ClientSubscribeArgs;
import fm.websync.subscribers.ClientUnsubscribeArgs;
import fm.websync.subscribers.SubscribeArgsExtensions;
import fm.websync.subscribers.SubscribeSuccessArgsExtensions;
import fm.websync.subscribers.SubscriberChangeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class that supports the use of the Chat extension.
 */
public abstract class ClientExtensions {
	 /**
	  * Key under which the caller's JoinArgs or LeaveArgs is attached to every request's args, so
	  * each callback can get the original args back from its output args.
	  */
	 private static String _argsKey = "fm.chat.args";
     /**
      * Holds the JoinState on the JoinArgs from the bind callback, which creates it, until the
      * subscribe callback, which removes it.
      */
     private static String _joinStateKey = "fm.chat.joinState";
     /**
      * Holds the LeaveState on the LeaveArgs from the unsubscribe callback, which creates it,
      * until the unbind callback, which removes it.
      */
     private static String _leaveStateKey = "fm.chat.leaveState";
     /**
      * Dynamic key for the user cache. It maps each user ID to a map from client ID string to that
      * client's bound records, and it is created anew on every subscribe success.
      */
     private static String _userCacheKey = "fm.chat.userCache";
     /**
      * Dynamic key for the object whose monitor guards every read and write of the user cache.
      */
     private static String _userCacheLockKey = "fm.chat.userCacheLock";
     /**
      * Serves both as the dynamic key for the local user's ID on the args and as the prefix of the
      * per-channel record key built by getUserIdKey.
      */
     private static String _userIdKey = "fm.chat.userId";
     private static String _userNicknameKey = "fm.chat.userNickname";

     /**
      * Returns null when the key is absent, and callers read that as "no chat record bound".
      */
     private static String getRecordValueJson(HashMap<String, Record> records, String key) {
    	 if (records.containsKey(key)) {
    		 return HashMapExtensions.getItem(records).get(key).getValueJson();
    	 } else {
    		 return null;
         }
     }

     /**
      * Scans the array in order and returns the JSON of the first record whose key matches; it
      * returns null when nothing matches or the array is empty.
      */
     private static String getRecordValueJsonFromArray(Record[] records, String key) {
         for (Record record : records) {
             if (Global.equals(record.getKey(), key)) {
                 return record.getValueJson();
             }
         }

         return null;
     }

     /**
      * When the client bound no chat records for this channel, the resulting ChatUser has a null
      * ID and nickname.
      */
     private static ChatUser getUser(NullableGuid clientId, HashMap<String, Record> boundRecords, String channel) throws Exception {
         String userId = getUserId(boundRecords, channel);
         String userNickname = getUserNickname(boundRecords, channel);
         return new ChatUser(userId, userNickname, clientId, boundRecords);
     }

     /**
      * Record values are stored as JSON strings, so they are deserialized here; a missing record
      * yields null rather than an error.
      */
     private static String getUserId(HashMap<String, Record> records, String channel) throws Exception {
         String userIdJson = getRecordValueJson(records, getUserIdKey(channel));
         return userIdJson == null ? null : Serializer.deserializeString(userIdJson);
     }

     /**
      * Array form of getUserId, used on the records carried by bind and unbind responses.
      */
     private static String getUserIdFromArray(Record[] records, String channel) throws Exception {
         String userIdJson = getRecordValueJsonFromArray(records, getUserIdKey(channel));
         return userIdJson == null ? null : Serializer.deserializeString(userIdJson);
     }

     /**
      * Gets the user ID key.
      * 
      * @param channel The channel.
      * @return The user ID key.
      */
     public static String getUserIdKey(String channel) {
    	 // Keys are per channel, so one client can be bound under different user IDs in different
    	 // channels; for channel "/lobby" the key is "fm.chat.userId/lobby".
    	 return StringExtensions.concat(_userIdKey, channel);
     }

     private static String getUserNickname(HashMap<String, Record> records, String channel) throws Exception {
         String userNicknameJson = getRecordValueJson(records, getUserNicknameKey(channel));
         return userNicknameJson == null ? null : Serializer.deserializeString(userNicknameJson);
     }

     private static String getUserNicknameFromArray(Record[] records, String channel) throws Exception {
         String userNicknameJson = getRecordValueJsonFromArray(records, getUserNicknameKey(channel));
         return userNicknameJson == null ? null : Serializer.deserializeString(userNicknameJson);
     }

     /**
      * Gets the user nickname key.
      * 
      * @param channel The channel.
      * @return The user nickname key.
      */
     public static String getUserNicknameKey(String channel) {
    	 // Uses the same pattern with the nickname prefix, for example
    	 // "fm.chat.userNickname/lobby" for channel "/lobby".
    	 return StringExtensions.concat(_userNicknameKey, channel);
     }

     /**
      * Joins the client to a chat channel.
      * 
      * @param client The client to join to the chat channel.
      * @param args Arguments for the chat join.
      * @return The client being used for the chat join.
      */
     public static Client join(Client client, JoinArgs args) throws Exception {
         // All three values are required, and empty strings are rejected with the same messages as
         // null.
         if (StringExtensions.isNullOrEmpty(args.getChannel())) { throw new Exception("channel cannot be null."); }
         if (StringExtensions.isNullOrEmpty(args.getUserId())) { throw new Exception("userId cannot be null."); }
         if (StringExtensions.isNullOrEmpty(args.getUserNickname())) { throw new Exception("userNickname cannot be null."); }

         // The bind is queued before the subscribe because the subscribe callbacks expect the
         // JoinState that the bind callbacks store.
         client.startBatch();

         // Both values are serialized as JSON strings so that getUserId and getUserNickname can
         // read them back with deserializeString.
         BindArgs bindArgs = new BindArgs(new Record[] { new Record(getUserIdKey(args.getChannel()), Serializer.serializeString(args.getUserId())), new Record(getUserNicknameKey(args.getChannel()), Serializer.serializeString(args.getUserNickname())) });
         bindArgs.setRequestUrl(args.getRequestUrl());
         bindArgs.setRequestTimeout(args.getRequestTimeout());
         bindArgs.setSynchronous(args.getSynchronous());
         bindArgs.setOnSuccess(new SingleAction<BindSuccessArgs>() {
        	 public void invoke(BindSuccessArgs outputArgs) {
        		 // The catch is needed because this invoke declares no checked exceptions, while
        		 // the handler throws Exception.
        		 try {
				 ClientExtensions.onBindSuccess(outputArgs); 
        		 }
        		 catch (Exception e) {
        		 }
        	 }
         });
         bindArgs.setOnFailure(new SingleAction<BindFailureArgs>() {
        	 public void invoke(BindFailureArgs outputArgs) {
        		 try {
				ClientExtensions.onBindFailure(outputArgs); 
        		 }
        		 catch (Exception e) {
        		 }
        	 }
         });
         bindArgs.setDynamicProperties(args.getDynamicProperties());
         // Attaching the JoinArgs lets onBindSuccess and onBindFailure reach it, and through it
         // the JoinState.
         bindArgs.setDynamicValue(_argsKey, args);
         bindArgs.copyExtensions(args);
         client.bind(bindArgs);

         // The same JoinArgs travels with the subscribe, so onReceive and the client subscribe and
         // unsubscribe notifications can reach the user cache that onSubscribeSuccess creates on
         // it.
         SubscribeArgs subscribeArgs = new SubscribeArgs(args.getChannels(), args.getTag());
         subscribeArgs.setRequestUrl(args.getRequestUrl());
         subscribeArgs.setRequestTimeout(args.getRequestTimeout());
         subscribeArgs.setSynchronous(args.getSynchronous());
         subscribeArgs.setOnSuccess(new SingleAction<SubscribeSuccessArgs>() {
        	 public void invoke(SubscribeSuccessArgs outputArgs) {
        		 try {
				 ClientExtensions.onSubscribeSuccess(outputArgs); 
        		 }
        		 catch (Exception e) {
        		 }
        	 }
         });
         subscribeArgs.setOnFailure(new SingleAction<SubscribeFailureArgs>() {
        	 public void invoke(SubscribeFailureArgs outputArgs) {
        		 try {
				 ClientExtensions.onSubscribeFailure(outputArgs); 
        		 }
        		 catch (Exception e) {
        		 }
        	 }
         });
         subscribeArgs.setOnReceive(new SingleAction<SubscribeReceiveArgs>() {
        	 public void invoke(SubscribeReceiveArgs outputArgs) {
        		 try {
				 ClientExtensions.onReceive(outputArgs); 
        		 }
        		 catch (Exception e) {
        		 }
        	 }
         });
         subscribeArgs.setDynamicProperties(args.getDynamicProperties());
         // Remote subscribe and unsubscribe notifications feed process, which keeps the user cache
         // current and raises the user and client join and leave events.
         SubscribeArgsExtensions.setOnClientSubscribe(subscribeArgs, new SingleAction<ClientSubscribeArgs>() {
        	 public void invoke(ClientSubscribeArgs outputArgs) {
        		 try {
				 ClientExtensions.onClientSubscribe(outputArgs); 
        		 }
        		 catch (Exception e) {
        		 }
        	 }
         });
         SubscribeArgsExtensions.setOnClientUnsubscribe(subscribeArgs, new SingleAction<ClientUnsubscribeArgs>() {
        	 public void invoke(ClientUnsubscribeArgs outputArgs) {
        		 try {
				 ClientExtensions.onClientUnsubscribe(outputArgs); 
        		 }
        		 catch (Exception e) {
        		 }
        	 }
         });
         subscribeArgs.setDynamicValue(_argsKey, args);
         subscribeArgs.copyExtensions(args);
         client.subscribe(subscribeArgs);

         // These are set before any response arrives, so a failure raised after a failed bind
         // still carries the requested ID and nickname; onBindSuccess overwrites them with the
         // server's values.
         args.setDynamicValue(_userIdKey, args.getUserId());
         args.setDynamicValue(_userNicknameKey, args.getUserNickname());

         client.endBatch();

         return client;
     }

     /**
      * Causes the client to leave a chat channel it is currently joined to.
      * 
      * @param client The client to have leave the chat channel.
      * @param args Arguments for the chat leave.
      * @return The client being used for the chat leave.
      */
     public static Client leave(Client client, LeaveArgs args) throws Exception {
         // Only the channel is checked, because leaving needs just the record keys and not their
         // values.
         if (StringExtensions.isNullOrEmpty(args.getChannel())) { throw new Exception("channel cannot be null."); }

         // The unsubscribe is queued before the unbind, the reverse of join; the unbind callbacks
         // read the LeaveState that the unsubscribe callbacks store.
         client.startBatch();

         UnsubscribeArgs unsubscribeArgs = new UnsubscribeArgs(args.getChannels(), args.getTag());
         unsubscribeArgs.setRequestUrl(args.getRequestUrl());
         unsubscribeArgs.setRequestTimeout(args.getRequestTimeout());
         unsubscribeArgs.setSynchronous(args.getSynchronous());
         unsubscribeArgs.setOnSuccess(new SingleAction<UnsubscribeSuccessArgs>() {
        	 public void invoke(UnsubscribeSuccessArgs outputArgs) {
        		 try {
				 ClientExtensions.onUnsubscribeSuccess(outputArgs); 
        		 }
        		 catch (Exception e) {
        		 }
        	 }
          });
          unsubscribeArgs.setOnFailure(new SingleAction<UnsubscribeFailureArgs>() {
        	  public void invoke(UnsubscribeFailureArgs outputArgs) {
        		  try {
				 ClientExtensions.onUnsubscribeFailure(outputArgs); 
        		  }
        		  catch (Exception e) {
        		  }
        	  }
          });
          unsubscribeArgs.setDynamicProperties(args.getDynamicProperties());
          unsubscribeArgs.setDynamicValue(_argsKey, args);
          unsubscribeArgs.copyExtensions(args);
          client.unsubscribe(unsubscribeArgs);

          // The records are built from keys alone, since unbinding names records by key.
          UnbindArgs unbindArgs = new UnbindArgs(new Record[] { new Record(getUserIdKey(args.getChannel())), new Record(getUserNicknameKey(args.getChannel())) });
          unbindArgs.setRequestUrl(args.getRequestUrl());
          unbindArgs.setRequestTimeout(args.getRequestTimeout());
          unbindArgs.setSynchronous(args.getSynchronous());
          unbindArgs.setOnSuccess(new SingleAction<UnbindSuccessArgs>() {
        	  public void invoke(UnbindSuccessArgs outputArgs) {
        		  try {
				 ClientExtensions.onUnbindSuccess(outputArgs); 
        		  }
        		  catch (Exception e) {
        		  }
        	  }
          });
          unbindArgs.setOnFailure(new SingleAction<UnbindFailureArgs>() {
        	  public void invoke(UnbindFailureArgs outputArgs) {
        		  try {
				 ClientExtensions.onUnbindFailure(outputArgs); 
        		  }
        		  catch (Exception e) {
        		  }
        	  }
          });
          unbindArgs.setDynamicProperties(args.getDynamicProperties());
          // The same LeaveArgs is attached here as on the unsubscribe, so the unbind callbacks
          // find the state that the unsubscribe callbacks left.
          unbindArgs.setDynamicValue(_argsKey, args);
          unbindArgs.copyExtensions(args);
          client.unbind(unbindArgs);

          client.endBatch();

          return client;
     }

     /**
      * Starts a fresh JoinState for this attempt and records the failure; nothing is reported
      * until the subscribe callback combines both outcomes.
      */
     private static void onBindFailure(BindFailureArgs outputArgs) {
         JoinArgs args = (JoinArgs)outputArgs.getDynamicValue(_argsKey);

         JoinState state = new JoinState();
         args.setDynamicValue(_joinStateKey, state);

         state.updateBindFailure(outputArgs);
     }

     /**
      * Replaces any JoinState from an earlier attempt and records the success.
      */
     private static void onBindSuccess(BindSuccessArgs outputArgs) throws Exception {
         JoinArgs args = (JoinArgs)outputArgs.getDynamicValue(_argsKey);

         JoinState state = new JoinState();
         args.setDynamicValue(_joinStateKey, state);

         state.updateBindSuccess(outputArgs);

         // The ID and nickname now come from the records in the server's response and replace the
         // values join stored; a record missing from the response sets the value to null.
         args.setDynamicValue(_userIdKey, getUserIdFromArray(outputArgs.getRecords(), args.getChannel()));
         args.setDynamicValue(_userNicknameKey, getUserNicknameFromArray(outputArgs.getRecords(), args.getChannel()));
     }

     /**
      * raiseEvents is true, so a remote subscribe that arrives after the join finished raises user
      * and client join events.
      */
     private static void onClientSubscribe(ClientSubscribeArgs outputArgs) throws Exception {
         JoinArgs args = (JoinArgs)outputArgs.getDynamicValue(_argsKey);
         process(SubscriberChangeType.Subscribe, outputArgs.getSubscribedClient(), outputArgs.getChannel(), args, outputArgs, true);
    }

     private static void onClientUnsubscribe(ClientUnsubscribeArgs outputArgs) throws Exception {
         JoinArgs args = (JoinArgs)outputArgs.getDynamicValue(_argsKey);
         process(SubscriberChangeType.Unsubscribe, outputArgs.getUnsubscribedClient(), outputArgs.getChannel(), args, outputArgs, true);
     }

     /**
      * Passes a published message to the JoinArgs' receive handler and describes the sender as a
      * ChatUser.
      */
     private static void onReceive(SubscribeReceiveArgs outputArgs) throws Exception {
         JoinArgs args = (JoinArgs)outputArgs.getDynamicValue(_argsKey);

         ChatUser user = getUser(outputArgs.getPublishingClient().getClientId(), outputArgs.getPublishingClient().getBoundRecords(), (String)args.getChannel());

         // The cache is consulted only when the publisher has a client ID and has bound a user ID
         // for this channel; otherwise the user carries only the publisher's own bound records.
         if (outputArgs.getPublishingClient().getClientId().getHasValue() && user.getUserId() != null) {
             HashMap<String, HashMap<String, HashMap<String, Record>>> userCache = (HashMap<String, HashMap<String, HashMap<String, Record>>>)args.getDynamicValue(_userCacheKey);
             Object userCacheLock = args.getDynamicValue(_userCacheLockKey);

             // The cache and lock exist only after onSubscribeSuccess. When they exist,
             // loadClientSet gives the user every cached client under that user ID, not only the
             // one that published.
             if (userCache != null && userCacheLock != null) {
            	 synchronized (userCacheLock) {
            		 Holder<HashMap<String, HashMap<String, Record>>> clientSet = new Holder<HashMap<String, HashMap<String, Record>>>(null);
            		 boolean hasValue = HashMapExtensions.tryGetValue(userCache, user.getUserId(), clientSet);

            		 // An unknown user ID leaves the holder empty, so nothing is loaded.
            		 if (hasValue == false) {
            			 clientSet.setValue(null); 
            		 }

            		 if (clientSet.getValue() != null) {
            			 user.loadClientSet(clientSet.getValue());
            		 }
            	 }
             }
         }

         JoinReceiveArgs receiveArgs = new JoinReceiveArgs(outputArgs.getChannel(), outputArgs.getDataJson(), outputArgs.getDataBytes(), outputArgs.getConnectionType(), outputArgs.getReconnectAfter());
         receiveArgs.__publishingUser = user;
         // __userId and __userNickname describe the local user, while __publishingUser describes
         // the sender.
         receiveArgs.__userId = (String)args.getDynamicValue(_userIdKey);
         receiveArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
         receiveArgs.setClient(outputArgs.getClient());
         receiveArgs.setTimestamp(outputArgs.getTimestamp());
         receiveArgs.setDynamicProperties(args.getDynamicProperties());
         receiveArgs.copyExtensions(outputArgs);

         args.getOnReceive().invoke(receiveArgs);
     }

     /**
      * Ends the join as a failure whatever the bind did. The message names the step or steps that
      * failed, and the retry flag comes from the subscribe failure.
      */
     private static void onSubscribeFailure(SubscribeFailureArgs outputArgs) throws Exception {
         JoinArgs args = (JoinArgs)outputArgs.getDynamicValue(_argsKey);

         JoinState state = (JoinState)args.getDynamicValue(_joinStateKey);
         // The state is removed once read, so a retried join gets a fresh state from its own bind
         // callback.
         args.unsetDynamicValue(_joinStateKey);

         state.updateSubscribeFailure(outputArgs);

         if (state.getBindSuccess()) {
             raiseJoinFailure(args, outputArgs, outputArgs.getRetry(), outputArgs.getIsResubscribe(), outputArgs.getChannels(), new Exception(StringExtensions.format("Join failed (bind succeeded, but subscribe failed [{0}]).", outputArgs.getException().getMessage())));
         } else {
             // On this path the bind failure's exception message is included as well as the
             // subscribe failure's.
             raiseJoinFailure(args, outputArgs, outputArgs.getRetry(), outputArgs.getIsResubscribe(), outputArgs.getChannels(), new Exception(StringExtensions.format("Join failed (bind failed [{0}] and subscribe failed [{1}]).", state.getBindFailureArgs().getException().getMessage(), outputArgs.getException().getMessage())));
         }
     }

     private static void onSubscribeSuccess(SubscribeSuccessArgs outputArgs) throws Exception {
         JoinArgs args = (JoinArgs)outputArgs.getDynamicValue(_argsKey);

         JoinState state = (JoinState)args.getDynamicValue(_joinStateKey);
         args.unsetDynamicValue(_joinStateKey);

         state.updateSubscribeSuccess(outputArgs);

         // The cache and lock are created here even when the bind failed, and they replace any
         // from an earlier join on the same args, so a rejoin rebuilds the user list from the
         // server's current subscribers.
         args.setDynamicValue(_userCacheKey, new HashMap<String, HashMap<String, HashMap<String, Record>>>());
         args.setDynamicValue(_userCacheLockKey, new Object());

         if (!state.getBindSuccess()) {
             // A failed bind turns a successful subscribe into a join failure. The bind failure
             // args and their retry flag are reported, since the bind is the step that failed.
             raiseJoinFailure(args, state.getBindFailureArgs(), state.getBindFailureArgs().getRetry(), outputArgs.getIsResubscribe(), outputArgs.getChannels(), new Exception(StringExtensions.format("Join failed (subscribe succeeded, but bind failed [{0}]).", state.getBindFailureArgs().getException().getMessage())));
         } else {
        	 SubscribedClient[] clients = null;
            
        	 try {
        		 
        		// Reads the clients already subscribed to the joined channel; any exception while
        		// reading them ends the join as a failure with no retry.
        		clients = HashMapExtensions.getItem(SubscribeSuccessArgsExtensions.getSubscribedClients(outputArgs)).get(outputArgs.getChannel());
        		
            
             } catch (Exception e) {
                 raiseJoinFailure(args, outputArgs, false, outputArgs.getIsResubscribe(), outputArgs.getChannels(), e);
                 return; 
             }

             // Keyed by user ID, so several clients of one user collapse into one entry and the
             // last ChatUser put wins. Because process loads the user's whole cached client set
             // each time, that entry lists every client seen so far: if clients A and B are both
             // bound as "u1", A's user holds one client, B's holds two, and B's is kept.
             HashMap<String, ChatUser> users = new HashMap<String, ChatUser>();

             try {
             for (SubscribedClient client : clients) {
                 // raiseEvents is false, so users already present are reported in the join success
                 // list rather than as join events. process returns null for the local user's own
                 // clients and for clients with no bound user ID.
                 ChatUser user = process(SubscriberChangeType.Subscribe, client, outputArgs.getChannel(), args, outputArgs, false);

                 if (user != null) {
                     HashMapExtensions.getItem(users).put(user.getUserId(), user);
                 }
             }
             } catch (Exception e) {
                 raiseJoinFailure(args, outputArgs, false, outputArgs.getIsResubscribe(), outputArgs.getChannels(), e);
                 return;
             }

             // Copies the map's values into a list for raiseJoinSuccess.
             ArrayList<ChatUser> usersArray = new ArrayList<ChatUser>();
             Iterator userArrayIt = HashMapExtensions.getValues(users).iterator();
             while (userArrayIt.hasNext()) {
            	 ChatUser user = (ChatUser)userArrayIt.next();
                 usersArray.add(user);
             }

             raiseJoinSuccess(args, outputArgs, usersArray);
         }
     }

     /**
      * Ends the leave as a failure whatever the unsubscribe did; the channels come from whichever
      * unsubscribe args the state holds.
      */
     private static void onUnbindFailure(UnbindFailureArgs outputArgs) throws Exception {
         LeaveArgs args = (LeaveArgs)outputArgs.getDynamicValue(_argsKey);

         LeaveState state = (LeaveState)args.getDynamicValue(_leaveStateKey);
         args.unsetDynamicValue(_leaveStateKey);

         state.updateUnbindFailure(outputArgs);

         if (state.getUnsubscribeSuccess()) {
             raiseLeaveFailure(args, outputArgs, state.getUnsubscribeSuccessArgs().getChannels(), new Exception(StringExtensions.format("Leave failed (unsubscribe succeeded, but unbind failed [{0}]).", outputArgs.getException().getMessage())));
         } else {
             raiseLeaveFailure(args, outputArgs, state.getUnsubscribeFailureArgs().getChannels(), new Exception(StringExtensions.format("Leave failed (unsubscribe failed [{0}] and unbind failed [{1}]).", state.getUnsubscribeFailureArgs().getException().getMessage(), outputArgs.getException().getMessage())));
         }
     }

     private static void onUnbindSuccess(UnbindSuccessArgs outputArgs) throws Exception {
         LeaveArgs args = (LeaveArgs)outputArgs.getDynamicValue(_argsKey);

         LeaveState state = (LeaveState)args.getDynamicValue(_leaveStateKey);
         args.unsetDynamicValue(_leaveStateKey);

         state.updateUnbindSuccess(outputArgs);

         // As in onBindSuccess, the ID and nickname given to leave handlers come from the records
         // in the unbind response.
         args.setDynamicValue(_userIdKey, getUserIdFromArray(outputArgs.getRecords(), args.getChannel()));
         args.setDynamicValue(_userNicknameKey, getUserNicknameFromArray(outputArgs.getRecords(), args.getChannel()));

         // A successful unbind is still a failed leave when the unsubscribe failed, and the
         // unsubscribe failure args are the ones reported.
         if (!state.getUnsubscribeSuccess()) {
             raiseLeaveFailure(args, state.getUnsubscribeFailureArgs(), state.getUnsubscribeFailureArgs().getChannels(), new Exception(StringExtensions.format("Leave failed (unbind succeeded, but unsubscribe failed [{0}]).", state.getUnsubscribeFailureArgs().getException().getMessage())));
         } else {
             raiseLeaveSuccess(args, state.getUnsubscribeSuccessArgs());
         }
     }

     /**
      * Creates the LeaveState and records the failure; nothing is reported until the unbind
      * callback combines both outcomes.
      */
     private static void onUnsubscribeFailure(UnsubscribeFailureArgs outputArgs) {
         LeaveArgs args = (LeaveArgs)outputArgs.getDynamicValue(_argsKey);

         LeaveState state = (LeaveState)new LeaveState();
         args.setDynamicValue(_leaveStateKey, state);

         state.updateUnsubscribeFailure(outputArgs);
     }

     /**
      * Creates the LeaveState and records the success; the unbind callback decides the final
      * result.
      */
     private static void onUnsubscribeSuccess(UnsubscribeSuccessArgs outputArgs) {
         LeaveArgs args = (LeaveArgs)outputArgs.getDynamicValue(_argsKey);

         LeaveState state = (LeaveState)new LeaveState();
         args.setDynamicValue(_leaveStateKey, state);

         state.updateUnsubscribeSuccess(outputArgs);
     }

     /**
      * Applies one remote subscribe or unsubscribe to the user cache and returns the affected
      * ChatUser, or null when the change is ignored. One user ID can have several clients: user
      * join and leave events mark the first client arriving and the last one leaving, while client
      * events fire for every client.
      */
     private static ChatUser process(SubscriberChangeType changeType, SubscribedClient client, String channel, JoinArgs args, BaseOutputArgs outputArgs, boolean raiseEvents) throws Exception {
         HashMap<String, HashMap<String, HashMap<String, Record>>> userCache = (HashMap<String, HashMap<String, HashMap<String, Record>>>)args.getDynamicValue(_userCacheKey);
         Object userCacheLock = args.getDynamicValue(_userCacheLockKey);

         // Notifications that arrive before onSubscribeSuccess has created the cache are ignored.
         if (userCache == null || userCacheLock == null) { return null; }

         ChatUser user = getUser(new NullableGuid(client.getClientId()), client.getBoundRecords(), args.getChannel());

         if (user.getUserId() == null) {
             if (Global.equals(changeType, SubscriberChangeType.Subscribe)) {
                 Log.warn("A remote client subscribed but a user ID was not bound. Is the remote client using the Chat extension, or did they leave multiple times?");
             } else {
                 Log.warn("A remote client unsubscribed but a user ID was not bound. Is the remote client using the Chat extension, or did they leave multiple times?");
             }

             return null;
         }

         // The local user's own clients, including its other clients under the same user ID, are
         // never tracked or reported.
         if (Global.equals(user.getUserId(), (String)args.getDynamicValue(_userIdKey))) { return null; }

         boolean userJoinLeave = false;

         if (Global.equals(changeType, SubscriberChangeType.Subscribe)) {
        	 synchronized (userCacheLock) {
        		 Holder<HashMap<String, HashMap<String, Record>>> clientSet = new Holder<HashMap<String, HashMap<String, Record>>>(null);
        		 // The client set maps each client ID string to that client's bound records.
        		 boolean hasValue = HashMapExtensions.tryGetValue(userCache, user.getUserId(), clientSet);

        		 if (hasValue == false) {
        			 clientSet.setValue(new HashMap<String, HashMap<String, Record>>());
        		 }

        		 HashMap<String, Record> boundRecords = client.getBoundRecords();
        		 HashMapExtensions.getItem(clientSet.getValue()).put(client.getClientId().toString(), boundRecords);
        		 // A count of one after the put means this is the user's only client, so the user
        		 // counts as joined; this also holds when that same client ID is put again.
        		 if (HashMapExtensions.getCount(clientSet.getValue()) == 1) {
        			 userJoinLeave = true;
        		 }

        		 user.loadClientSet(clientSet.getValue());

        		 // Only a newly created set has to be added; an existing set is already in the
        		 // cache and was updated in place.
        		 if (userJoinLeave) {
        			 HashMapExtensions.getItem(userCache).put(user.getUserId(), clientSet.getValue());
        		 }
        	 }

             // Events are raised after the lock is released, so handlers never run while holding
             // it; the user join comes before the client join.
             if (userJoinLeave) {
                 SingleAction<UserJoinArgs> onUserJoin = args.getOnUserJoin();
                 if (raiseEvents && onUserJoin != null) {
                     UserJoinArgs userJoinArgs = new UserJoinArgs(channel, client);
                     userJoinArgs.__joinedUser = user;
                     userJoinArgs.__userId = (String)args.getDynamicValue(_userIdKey);
                     userJoinArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
                     userJoinArgs.setClient(outputArgs.getClient());
                     userJoinArgs.setTimestamp(outputArgs.getTimestamp());
                     // User events take their dynamic properties from the triggering output args,
                     // whereas receive and join results take them from the JoinArgs.
                     userJoinArgs.setDynamicProperties(outputArgs.getDynamicProperties());
                     userJoinArgs.copyExtensions(outputArgs);
                     onUserJoin.invoke(userJoinArgs);
                 }
             }

             if (raiseEvents) {
                 SingleAction<UserClientJoinArgs> onUserClientJoin = args.getOnUserClientJoin();
                 if (onUserClientJoin != null) {
                     UserClientJoinArgs userClientJoinArgs = new UserClientJoinArgs(channel, client);
                     userClientJoinArgs.__joinedUser = user;
                     userClientJoinArgs.__userId = (String)args.getDynamicValue(_userIdKey);
                     userClientJoinArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
                     userClientJoinArgs.setClient(outputArgs.getClient());
                     userClientJoinArgs.setTimestamp(outputArgs.getTimestamp());
                     userClientJoinArgs.setDynamicProperties(outputArgs.getDynamicProperties());
                     userClientJoinArgs.copyExtensions(outputArgs);
                     onUserClientJoin.invoke(userClientJoinArgs);
                 }
             }

             return user;
         } else {
        	 synchronized (userCacheLock) {
                 Holder<HashMap<String, HashMap<String, Record>>> clientSet = new Holder<HashMap<String, HashMap<String, Record>>>(null);
                 boolean hasValue = HashMapExtensions.tryGetValue(userCache, user.getUserId(), clientSet);

                 if (hasValue == false) {
                     // An unsubscribe for a user not in the cache returns null and raises no
                     // events.
                     Log.debug("Unsubscribe notification received, but no user associated with the client ID was found.");
                     return null;
                 }

                 // The set is loaded before the removal, so the leave events still list the
                 // departing client on the user.
                 user.loadClientSet(clientSet.getValue());

                 HashMapExtensions.remove(clientSet.getValue(), client.getClientId().toString());
                 // An empty set means the user's last client left; the user is then dropped from
                 // the cache, and a user leave follows the client leave.
                 if (HashMapExtensions.getCount(clientSet.getValue()) == 0) {
                     userJoinLeave = true;
                 }

                 if (userJoinLeave) {
                     HashMapExtensions.remove(userCache, user.getUserId());
                 }
             }

             // On leave the client event comes first and the user event second, the reverse of the
             // join order.
             if (raiseEvents) {
                 SingleAction<UserClientLeaveArgs> onUserClientLeave = args.getOnUserClientLeave();
                 if (onUserClientLeave != null) {
                     UserClientLeaveArgs userClientLeaveArgs = new UserClientLeaveArgs(channel, client);
                     userClientLeaveArgs.__leftUser = user;
                     userClientLeaveArgs.__userId = (String)args.getDynamicValue(_userIdKey);
                     userClientLeaveArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
                     userClientLeaveArgs.setClient(outputArgs.getClient());
                     userClientLeaveArgs.setTimestamp(outputArgs.getTimestamp());
                     userClientLeaveArgs.setDynamicProperties(outputArgs.getDynamicProperties());
                     userClientLeaveArgs.copyExtensions(outputArgs);
                     onUserClientLeave.invoke(userClientLeaveArgs);
                 }
             }

             if (userJoinLeave) {
                 SingleAction<UserLeaveArgs> onUserLeave = args.getOnUserLeave();
                 if (raiseEvents && onUserLeave != null) {
                     UserLeaveArgs userLeaveArgs = new UserLeaveArgs(channel, client);
                     userLeaveArgs.__leftUser = user;
                     userLeaveArgs.__userId = (String)args.getDynamicValue(_userIdKey);
                     userLeaveArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
                     userLeaveArgs.setClient(outputArgs.getClient());
                     userLeaveArgs.setTimestamp(outputArgs.getTimestamp());
                     userLeaveArgs.setDynamicProperties(outputArgs.getDynamicProperties());
                     userLeaveArgs.copyExtensions(outputArgs);
                     onUserLeave.invoke(userLeaveArgs);
                 }
             }

             return user;
         }
     }

     /**
      * Reports a join failure through the failure handler and then the complete handler, and may
      * retry by calling join again with the same args.
      */
     private static void raiseJoinFailure(JoinArgs args, BaseOutputArgs outputArgs, boolean retry, boolean isRejoin, String[] channels, Exception exception) throws Exception {
         SingleAction<JoinFailureArgs> onFailure = args.getOnFailure();
         if (onFailure != null) {
             JoinFailureArgs failureArgs = new JoinFailureArgs();
             failureArgs.__channels = channels;
             failureArgs.__userId = (String)args.getDynamicValue(_userIdKey);
             failureArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
             failureArgs.__isRejoin = isRejoin;
             failureArgs.setRetry(retry);
             failureArgs.setClient(outputArgs.getClient());
             failureArgs.setException(exception);
             failureArgs.setTimestamp(outputArgs.getTimestamp());
             failureArgs.setDynamicProperties(args.getDynamicProperties());
             failureArgs.copyExtensions(outputArgs);

             try {
                 onFailure.invoke(failureArgs);
             } catch (Exception e) {
                 // A handler exception goes to the client's unhandled-exception hook; if that
                 // returns false, it is thrown asynchronously, so it does not stop the complete
                 // handler from running.
                 if (!outputArgs.getClient().raiseUnhandledException(e)) {
                     AsyncException.asyncThrow(e, "Client -> Join -> OnFailure");
                 }
             }

             // The failure handler can change the retry decision by setting retry on its args.
             retry = failureArgs.getRetry();
         }

         SingleAction<JoinCompleteArgs> onComplete = args.getOnComplete();
         if (onComplete != null) {
             JoinCompleteArgs completeArgs = new JoinCompleteArgs();
             completeArgs.__isRejoin = isRejoin;
             completeArgs.setClient(outputArgs.getClient());
             completeArgs.setTimestamp(outputArgs.getTimestamp());
             completeArgs.setDynamicProperties(args.getDynamicProperties());
             completeArgs.copyExtensions(outputArgs);

             try {
                 onComplete.invoke(completeArgs);
             } catch (Exception e) {
                 if (!outputArgs.getClient().raiseUnhandledException(e)) {
                     AsyncException.asyncThrow(e, "Client -> Join -> OnComplete");
                 }
             }
         }

         // The retry runs after the complete handler, reuses the same JoinArgs marked as a retry,
         // and repeats both the bind and the subscribe.
         if (retry) {
             args.setIsRetry(true);
             join(outputArgs.getClient(), args);
         }
     }

     /**
      * Reports success with the users already in the channel, then runs the complete handler;
      * isRejoin reflects whether the subscribe was a resubscribe.
      */
     private static void raiseJoinSuccess(JoinArgs args, SubscribeSuccessArgs outputArgs, ArrayList<ChatUser> users) throws Exception {
         SingleAction<JoinSuccessArgs> onSuccess = args.getOnSuccess();
         if (onSuccess != null) {
             JoinSuccessArgs successArgs = new JoinSuccessArgs();
             successArgs.__channels = outputArgs.getChannels();
             successArgs.__userId = (String)args.getDynamicValue(_userIdKey);
             successArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
             // An empty channel gives an empty array, never null.
             successArgs.__users = users.toArray(new ChatUser[0]);
             successArgs.__isRejoin = outputArgs.getIsResubscribe();
             successArgs.setClient(outputArgs.getClient());
             successArgs.setTimestamp(outputArgs.getTimestamp());
             successArgs.setDynamicProperties(args.getDynamicProperties());
             successArgs.copyExtensions(outputArgs);

             try {
                 onSuccess.invoke(successArgs);
             } catch (Exception e) {
                 if (!outputArgs.getClient().raiseUnhandledException(e)) {
                     AsyncException.asyncThrow(e, "Client -> Join -> OnSuccess");
                 }
             }
         }

         SingleAction<JoinCompleteArgs> onComplete = args.getOnComplete();
         if (onComplete != null) {
             JoinCompleteArgs completeArgs = new JoinCompleteArgs();
             completeArgs.__isRejoin = outputArgs.getIsResubscribe();
             completeArgs.setClient(outputArgs.getClient());
             completeArgs.setTimestamp(outputArgs.getTimestamp());
             completeArgs.setDynamicProperties(args.getDynamicProperties());
             completeArgs.copyExtensions(outputArgs);

             try {
                 onComplete.invoke(completeArgs);
             } catch (Exception e) {
                 if (!outputArgs.getClient().raiseUnhandledException(e)) {
                     AsyncException.asyncThrow(e, "Client -> Join -> OnComplete");
                 }
             }
         }
     }

     /**
      * Unlike raiseJoinFailure, retry starts false and becomes true only through the failure
      * handler's args, which start from outputArgs' retry flag; without a failure handler a leave
      * is never retried.
      */
     private static void raiseLeaveFailure(LeaveArgs args, BaseFailureArgs outputArgs, String[] channels, Exception exception) throws Exception {
         boolean retry = false;

         SingleAction<LeaveFailureArgs> onFailure = args.getOnFailure();
         if (onFailure != null) {
             LeaveFailureArgs failureArgs = new LeaveFailureArgs();
             failureArgs.__channels = channels;
             failureArgs.__userId = Global.tryCast(args.getDynamicValue(_userIdKey), String.class);
             failureArgs.__userNickname = Global.tryCast(args.getDynamicValue(_userNicknameKey), String.class);
             failureArgs.setRetry(outputArgs.getRetry());
             failureArgs.setClient(outputArgs.getClient());
             failureArgs.setException(exception);
             failureArgs.setTimestamp(outputArgs.getTimestamp());
             failureArgs.setDynamicProperties(args.getDynamicProperties());
             failureArgs.copyExtensions(outputArgs);

             try {
                 onFailure.invoke(failureArgs);
             } catch (Exception e) {
                 if (!outputArgs.getClient().raiseUnhandledException(e)) {
                     AsyncException.asyncThrow(e, "Client -> Leave -> OnFailure");
                 }
             }

             retry = failureArgs.getRetry();
         }

         SingleAction<LeaveCompleteArgs> onComplete = args.getOnComplete();
         if (onComplete != null) {
             LeaveCompleteArgs completeArgs = new LeaveCompleteArgs();
             completeArgs.setClient(outputArgs.getClient());
             completeArgs.setTimestamp(outputArgs.getTimestamp());
             completeArgs.setDynamicProperties(args.getDynamicProperties());
             completeArgs.copyExtensions(outputArgs);

             try {
                 onComplete.invoke(completeArgs);
             } catch (Exception e) {
                 if (!outputArgs.getClient().raiseUnhandledException(e)) {
                     AsyncException.asyncThrow(e, "Client -> Leave -> OnComplete");
                 }
             }
         }

         // A retried leave sends both the unsubscribe and the unbind again with the same
         // LeaveArgs, now marked as a retry.
         if (retry) {
             args.setIsRetry(true);
             leave(outputArgs.getClient(), args);
         }
     }

     /**
      * Reports leave success, then runs the complete handler; the channels come from the
      * unsubscribe success.
      */
     private static void raiseLeaveSuccess(LeaveArgs args, UnsubscribeSuccessArgs outputArgs) throws Exception {
         SingleAction<LeaveSuccessArgs> onSuccess = args.getOnSuccess();
         if (onSuccess != null) {
             LeaveSuccessArgs successArgs = new LeaveSuccessArgs();
             successArgs.__channels = outputArgs.getChannels();
             successArgs.__userId = (String)args.getDynamicValue(_userIdKey);
             successArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
             successArgs.setClient(outputArgs.getClient());
             successArgs.setTimestamp(outputArgs.getTimestamp());
             successArgs.setDynamicProperties(args.getDynamicProperties());
             successArgs.copyExtensions(outputArgs);

             try {
                 onSuccess.invoke(successArgs);
             } catch (Exception e) {
                 if (!outputArgs.getClient().raiseUnhandledException(e)) {
                     AsyncException.asyncThrow(e, "Client -> Leave -> OnSuccess");
                 }
             }
         }

         SingleAction<LeaveCompleteArgs> onComplete = args.getOnComplete();
         if (onComplete != null) {
             LeaveCompleteArgs completeArgs = new LeaveCompleteArgs();
             completeArgs.setClient(outputArgs.getClient());
             completeArgs.setTimestamp(outputArgs.getTimestamp());
             completeArgs.setDynamicProperties(args.getDynamicProperties());
             completeArgs.copyExtensions(outputArgs);

             try {
                 onComplete.invoke(completeArgs);
             } catch (Exception e) {
                 if (!outputArgs.getClient().raiseUnhandledException(e)) {
                     AsyncException.asyncThrow(e, "Client -> Leave -> OnComplete");
                 }
             }
         }
     }
     
}
