/*
 * Turns subscriber-change messages received on a channel into subscribe or unsubscribe callbacks.
 * onReceive deserializes the change, skips changes made by the receiving client, then builds an
 * args object carrying the channel name without its "/fm/subscribers" prefix, the receive
 * timestamp and client, the stored dynamic properties and the copied extensions, and invokes the
 * matching callback. Both callbacks and the properties are set once, in the constructor.
 */
package fm.websync.subscribers;

import fm.Guid;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.SubscribeReceiveArgs;

import java.util.HashMap;

class SubscriberChangeCallbacks {
	
	public void onReceive(SubscribeReceiveArgs receiveArgs) throws Exception {
		SubscriberChange change = Serializer.deserializeSubscriberChange(receiveArgs.getDataJson());
		// Ignore changes caused by this client itself
		Guid changeClientId = change.getClient().getClientId();
		// Null-aware comparison: when both ids are null the change counts as this client's own and
		// is skipped.
		if (changeClientId == null ? changeClientId != receiveArgs.getClient().getClientId() : !changeClientId.equals(receiveArgs.getClient().getClientId())) {
			SubscriberChangeType changeType = change.getType();
			// Any type other than Subscribe, including null, takes the unsubscribe path.
			if (changeType == null ? changeType != SubscriberChangeType.Subscribe : !changeType.equals(SubscriberChangeType.Subscribe)) {
				if (getOnClientUnsubscribe() != null) {
					
					// Strips the prefix by length, so "/fm/subscribers/chat" becomes "/chat"; a
					// channel shorter than the prefix makes substring throw.
					ClientUnsubscribeArgs unsubscribeArgs = new ClientUnsubscribeArgs(receiveArgs.getChannel().substring(StringExtensions.getLength("/fm/subscribers")), change.getClient());
					unsubscribeArgs.setTimestamp(receiveArgs.getTimestamp());
					unsubscribeArgs.setClient(receiveArgs.getClient());
					// Every args object built here receives the map passed to the constructor.
					unsubscribeArgs.setDynamicProperties(getDynamicProperties());
					ClientUnsubscribeArgs args = unsubscribeArgs;
					args.copyExtensions(receiveArgs);
					getOnClientUnsubscribe().invoke(args);
				}
			}
			else if (getOnClientSubscribe() != null) {
				
				ClientSubscribeArgs subscribeArgs = new ClientSubscribeArgs(receiveArgs.getChannel().substring(StringExtensions.getLength("/fm/subscribers")), change.getClient());
				subscribeArgs.setTimestamp(receiveArgs.getTimestamp());
				subscribeArgs.setClient(receiveArgs.getClient());
				subscribeArgs.setDynamicProperties(getDynamicProperties());
				ClientSubscribeArgs args = subscribeArgs;
				args.copyExtensions(receiveArgs);
				getOnClientSubscribe().invoke(args);
			}
		}
	}
	
	private HashMap<String, Object> _dynamicProperties;
	private HashMap<String, Object> getDynamicProperties() {
		return _dynamicProperties;
	}
	private void setDynamicProperties(HashMap<String, Object> value) {
		_dynamicProperties = value;
	}
	
	private SingleAction<ClientSubscribeArgs> _onClientSubscribe;
	private SingleAction<ClientSubscribeArgs> getOnClientSubscribe() {
		return _onClientSubscribe;
	}
	private void setOnClientSubscribe(SingleAction<ClientSubscribeArgs> value) {
		_onClientSubscribe = value;
	}
	
	private SingleAction<ClientUnsubscribeArgs> _onClientUnsubscribe;
	private SingleAction<ClientUnsubscribeArgs> getOnClientUnsubscribe() {
		return _onClientUnsubscribe;
	}
	private void setOnClientUnsubscribe(SingleAction<ClientUnsubscribeArgs> value) {
		_onClientUnsubscribe = value;
	}
	
	/**
	 * A null callback means changes of that kind are dropped without error.
	 */
	public SubscriberChangeCallbacks(SingleAction<ClientSubscribeArgs> onClientSubscribe, SingleAction<ClientUnsubscribeArgs> onClientUnsubscribe, HashMap<String, Object> dynamicProperties) {
		setOnClientSubscribe(onClientSubscribe);
		setOnClientUnsubscribe(onClientUnsubscribe);
		setDynamicProperties(dynamicProperties);
	}
}
