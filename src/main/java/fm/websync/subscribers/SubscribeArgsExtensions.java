/*
 * Adds per-channel subscriber-change callbacks to the WebSync client through hooks on its
 * subscribe and unsubscribe events, which are registered when this class is first initialized.
 * When the SubscribeArgs of a subscribe carry a callback, the request also subscribes to a shadow
 * channel for each requested channel, formed by prefixing "/fm/subscribers". The response is then
 * filtered so callers see only their own channels. Once the subscribe succeeds, the callbacks and
 * dynamic properties are stored on the Client under per-shadow-channel keys, and a custom receive
 * handler is installed that decodes SubscriberChange messages and dispatches them. Unsubscribe
 * mirrors this: the request always adds the shadow channels, and the response clears the stored
 * keys and handlers.
 */
package fm.websync.subscribers;

import fm.AsyncException;
import fm.DoubleAction;
import fm.Global;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.Client;
import fm.websync.ClientSubscribeEndArgs;
import fm.websync.ClientSubscribeRequestArgs;
import fm.websync.ClientSubscribeResponseArgs;
import fm.websync.ClientUnsubscribeRequestArgs;
import fm.websync.ClientUnsubscribeResponseArgs;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeReceiveArgs;

import java.util.ArrayList;
import java.util.HashMap;

/// <summary>
/// Contains extensions for SubscribeArgs requests.
/// </summary>
public abstract class SubscribeArgsExtensions
{
	/**
	 * These are the dynamic-value keys on SubscribeArgs where the callbacks passed to
	 * setOnClientSubscribe and setOnClientUnsubscribe are stored.
	 */
	private static String _onClientSubscribePropertyName = "fm.subscribers.onClientSubscribe";
	private static String _onClientUnsubscribePropertyName = "fm.subscribers.onClientUnsubscribe";

	/**
	 * A Java static initializer runs once, on first use of this class, for example a call to
	 * setOnClientSubscribe, so the hooks are registered only after that point.
	 */
	static
	{
		Client.addOnSubscribeRequest(
			new DoubleAction<Client, ClientSubscribeRequestArgs>() {
				@Override
				public void invoke(Client p1, ClientSubscribeRequestArgs p2)
				{
					try
					{
						SubscribeArgsExtensions.client_OnSubscribeRequest(p1, p2);
					}
					catch (Exception ex) { }
				}
			});

		Client.addOnSubscribeResponse(
			new DoubleAction<Client, ClientSubscribeResponseArgs>() {
				@Override
				public void invoke(Client p1, ClientSubscribeResponseArgs p2)
				{
					try
					{
						SubscribeArgsExtensions.client_OnSubscribeResponse(p1, p2);
					}
					catch (Exception ex) { }
				}
			});

		Client.addOnSubscribeEnd(
			new DoubleAction<Client, ClientSubscribeEndArgs>() {
				@Override
				public void invoke(Client p1, ClientSubscribeEndArgs p2)
				{
					try
					{
						SubscribeArgsExtensions.client_OnSubscribeEnd(p1, p2);
					}
					catch (Exception ex) { }
				}
			});

		Client.addOnUnsubscribeRequest(
			new DoubleAction<Client, ClientUnsubscribeRequestArgs>() {
				@Override
				public void invoke(Client p1, ClientUnsubscribeRequestArgs p2)
				{
					try
					{
						SubscribeArgsExtensions.client_OnUnsubscribeRequest(p1, p2);
					}
					catch (Exception ex) { }
				}
			});

		Client.addOnUnsubscribeResponse(
			new DoubleAction<Client, ClientUnsubscribeResponseArgs>() {
				@Override
				public void invoke(Client p1, ClientUnsubscribeResponseArgs p2)
				{
					try
					{
						SubscribeArgsExtensions.client_OnUnsubscribeResponse(p1, p2);
					}
					catch (Exception ex) { }
				}
			});
	}

	/**
	 * This runs for each message on a shadow channel. The payload is a serialized
	 * SubscriberChange, and the client id comparison below drops changes that describe this client
	 * itself.
	 */
	private static void client_OnReceive(SubscribeReceiveArgs args) throws Exception
	{
		SubscriberChange change = Serializer.deserializeSubscriberChange(args.getDataJson());

		// Ignore our echoes.
		if (!Global.equals(change.getClient().getClientId(), args.getClient().getClientId()))
		{
			// Get the dynamic properties for this channel.
			HashMap<String, Object> dynamicProperties = Global.tryCast(args.getClient().getDynamicValue(getDynamicPropertiesKey(args.getChannel())), HashMap.class);
			
			// Any type other than Subscribe, an unset type included, takes the unsubscribe branch.
			if (Global.equals(change.getType(), SubscriberChangeType.Subscribe))
			{
				SingleAction<ClientSubscribeArgs> onClientSubscribe = Global.tryCast(args.getClient().getDynamicValue(getOnClientSubscribeKey(args.getChannel())), SingleAction.class);

				if (onClientSubscribe != null)
				{
					// Strips the 15-character prefix to recover the caller's channel, for example
					// "/fm/subscribers/chat" becomes "/chat".
					ClientSubscribeArgs subscribeArgs = new ClientSubscribeArgs(args.getChannel().substring(StringExtensions.getLength("/fm/subscribers")), change.getClient());
					subscribeArgs.setTimestamp(args.getTimestamp());
					subscribeArgs.setClient(args.getClient());
					subscribeArgs.setDynamicProperties(dynamicProperties);
					// Extensions from the received message are carried onto the args given to the
					// callback.
					subscribeArgs.copyExtensions(args);

					try
					{
						onClientSubscribe.invoke(subscribeArgs);
					}
					catch (Exception ex)
					{
						// Allow the callback to catch.
						if (!args.getClient().raiseUnhandledException(ex))
						{
							// The exception is rethrown asynchronously only when no
							// unhandled-exception handler on the client claimed it.
							AsyncException.asyncThrow(ex,"Client -> Subscribe -> OnClientSubscribe");
						}
					}
				}
			}
			else
			{
				SingleAction<ClientUnsubscribeArgs> onClientUnsubscribe = Global.tryCast(args.getClient().getDynamicValue(getOnClientUnsubscribeKey(args.getChannel())), SingleAction.class);

				if (onClientUnsubscribe != null)
				{
					ClientUnsubscribeArgs unsubscribeArgs = new ClientUnsubscribeArgs(args.getChannel().substring(StringExtensions.getLength("/fm/subscribers")), change.getClient());
					unsubscribeArgs.setTimestamp(args.getTimestamp());
					unsubscribeArgs.setClient(args.getClient());
					unsubscribeArgs.setDynamicProperties(dynamicProperties);
					unsubscribeArgs.copyExtensions(args);
					try
					{
						onClientUnsubscribe.invoke(unsubscribeArgs);
					}
					catch (Exception ex)
					{
						// Allow the callback to catch.
						if (!args.getClient().raiseUnhandledException(ex))
						{
							AsyncException.asyncThrow(ex,"Client -> Subscribe -> OnClientUnsubscribe");
						}
					}
				}
			}
		}
	}

	// Sets up watchers and callbacks for the routing change receivers.
	private static void client_OnSubscribeEnd(Client sender, ClientSubscribeEndArgs args) throws Exception
	{
		// Callbacks are stored only after a successful subscribe; if neither callback is set, no
		// shadow channels were requested, so nothing is stored.
		if (args.getException() == null)
		{
			SingleAction<ClientSubscribeArgs> onClientSubscribe = getOnClientSubscribe(args.getMethodArgs());
			SingleAction<ClientUnsubscribeArgs> onClientUnsubscribe = getOnClientUnsubscribe(args.getMethodArgs());

			if (onClientSubscribe != null || onClientUnsubscribe != null)
			{
				// Each channel here is a caller channel; prefixing it yields the shadow channel
				// whose messages carry the changes.
				for (String channel : args.getResponse().getChannels())
				{
					// Prefix the channels with the subscribers channel prefix.
					channel = StringExtensions.concat("/fm/subscribers", channel);
					
					// The key joins the property name and the shadow channel, for example
					// "fm.subscribers.onClientSubscribe/fm/subscribers/chat"; a callback that was
					// not set is stored as null.
					sender.setDynamicValue(getOnClientSubscribeKey(channel), onClientSubscribe);
					sender.setDynamicValue(getOnClientUnsubscribeKey(channel), onClientUnsubscribe);
					sender.setDynamicValue(getDynamicPropertiesKey(channel), args.getMethodArgs().getDynamicProperties());
					
					// Routes messages on the shadow channel to client_OnReceive instead of the
					// normal receive path.
					args.getClient().setCustomOnReceive(channel, new SingleAction<SubscribeReceiveArgs>() {
						@Override
						public void invoke(SubscribeReceiveArgs p1)
						{
							try
							{
								SubscribeArgsExtensions.client_OnReceive(p1);
							}
							catch (Exception ex) { }
						}
					});
				}
			}
		}
	}

	// Adds additional channels to subscribe requests to manage the routing change receivers.
	private static void client_OnSubscribeRequest(Client sender, ClientSubscribeRequestArgs args) throws Exception
	{
		// For example, requested channels ["/chat"] become ["/chat", "/fm/subscribers/chat"], so
		// one request covers both.
		SingleAction<ClientSubscribeArgs> onClientSubscribe = getOnClientSubscribe(args.getMethodArgs());
		SingleAction<ClientUnsubscribeArgs> onClientUnsubscribe = getOnClientUnsubscribe(args.getMethodArgs());

		if (onClientSubscribe != null || onClientUnsubscribe != null)
		{
			ArrayList<String> channels = new ArrayList<String>();

			for (String channel : args.getMethodArgs().getChannels())
			{
				channels.add(channel);
				// Prefix the channels with the subscribers channel prefix.
				channels.add(StringExtensions.concat("/fm/subscribers", channel));
			}

			args.getMethodArgs().setChannels(channels.toArray(new String[0]));
		}

	}

	// Removes channels starting with the subscribers channel prefix from the subscribe response.
	private static void client_OnSubscribeResponse(Client sender, ClientSubscribeResponseArgs args) throws Exception
	{
		// Shadow channels are removed from both the method args and the response, so later stages
		// and callers see only the channels they asked for.
		if (args.getException() == null)
		{
			ArrayList<String> channels = new ArrayList<String>();

			for (String channel : args.getResponse().getChannels())
			{
				if (!channel.startsWith("/fm/subscribers/"))
				{
					channels.add(channel);
				}
			}

			args.getMethodArgs().setChannels(channels.toArray(new String[0]));
			args.getResponse().setChannels(channels.toArray(new String[0]));
		}
	}

	// Adds in the internal WebSync subscribe channels to the unsubscribe methodArgs.
	private static void client_OnUnsubscribeRequest(Client sender, ClientUnsubscribeRequestArgs args) throws Exception
	{
		// Unlike the subscribe path, this adds shadow channels without checking for callbacks, so
		// a shadow channel is released together with each caller channel.
		ArrayList<String> channels = new ArrayList<String>();

		for (String channel : args.getMethodArgs().getChannels())
		{
			channels.add(channel);
			// Prefix the channels with the subscribers channel prefix.
			channels.add(StringExtensions.concat("/fm/subscribers", channel));
		}

		args.getMethodArgs().setChannels(channels.toArray(new String[0]));
		
	}

	// Unsets the subscriber change watchers and routing change receivers.
	private static void client_OnUnsubscribeResponse(Client sender, ClientUnsubscribeResponseArgs args) throws Exception
	{
		if (args.getException() == null)
		{
			// This first pass still sees the prefixed channels, so the keys it builds match the
			// ones set in client_OnSubscribeEnd.
			for (String channel : args.getResponse().getChannels())
			{
				if (channel.startsWith("/fm/subscribers"))
				{
					args.getClient().unsetCustomOnReceive(channel);
					args.getClient().unsetDynamicValue(getOnClientSubscribeKey(channel));
					args.getClient().unsetDynamicValue(getOnClientUnsubscribeKey(channel));
					args.getClient().unsetDynamicValue(getDynamicPropertiesKey(channel));
				}
			}

			// This must be the last step, because above we remove the subscriber change aspects by checking for subscribe/unsub channels.
			ArrayList<String> channels = new ArrayList<String>();

			for (String channel : args.getResponse().getChannels())
			{
				if (!channel.startsWith("/fm/subscribers/"))
				{
					channels.add(channel);
				}
			}

			args.getMethodArgs().setChannels(channels.toArray(new String[0]));
			args.getResponse().setChannels(channels.toArray(new String[0]));
		}
	}
	
	/**
	 * All three key builders append the shadow channel to a fixed property-name prefix, so each
	 * shadow channel gets its own set of stored values.
	 */
	private static String getDynamicPropertiesKey(String channel)
	{
		return StringExtensions.concat("fm.subscribers.dynamicProperties", channel);
	}
	
	/// <summary>
	/// Gets the callback to fire when the client subscribes on any explicitly requested channel.
	/// </summary>
	public static SingleAction<ClientSubscribeArgs> getOnClientSubscribe(SubscribeArgs args)
	{
		// Returns whatever setOnClientSubscribe stored under _onClientSubscribePropertyName on
		// these args.
		return (SingleAction<ClientSubscribeArgs>) args.getDynamicValue(_onClientSubscribePropertyName);
	}
	
	private static String getOnClientSubscribeKey(String channel)
	{
		return StringExtensions.concat("fm.subscribers.onClientSubscribe", channel);
	}

	/// <summary>
	/// Gets the callback to fire when the client unsubscribes on any explicitly requested channel.
	/// </summary>
	public static SingleAction<ClientUnsubscribeArgs> getOnClientUnsubscribe(SubscribeArgs args)
	{
		return (SingleAction<ClientUnsubscribeArgs>) args.getDynamicValue(_onClientUnsubscribePropertyName);
	}
	
	private static String getOnClientUnsubscribeKey(String channel)
	{
		return StringExtensions.concat("fm.subscribers.onClientUnsubscribe", channel);
	}

	/// <summary>
	/// Sets the callback to fire when the client subscribes on any explicitly requested channel.
	/// </summary>
	public static SubscribeArgs setOnClientSubscribe(SubscribeArgs args, SingleAction<ClientSubscribeArgs> value)
	{
		// Returns the same args so that calls can be chained.
		args.setDynamicValue(_onClientSubscribePropertyName, value);
		return args;
	}

	/// <summary>
	/// Sets the callback to fire when the client unsubscribes on any explicitly requested channel.
	/// </summary>
	public static SubscribeArgs setOnClientUnsubscribe(SubscribeArgs args, SingleAction<ClientUnsubscribeArgs> value)
	{
		args.setDynamicValue(_onClientUnsubscribePropertyName, value);
		return args;
	}
}
