/*
 * Represents a TURN allocation made for a host candidate and keeps what is needed to maintain it:
 * the server address, the lifetime, the time of the last refresh, and the long-term credentials
 * with the current realm and nonce. refresh, createPermission and deallocate each build a request
 * and pass it to sendAuthenticated. That method signs the request with the credentials and sends
 * it to the server through the host candidate's broker, with a maximum of five attempts. When a
 * send fails with a stale-nonce or unauthorized error that carries a new nonce, the request is
 * copied and sent once more. needsRefresh tells a caller when a refresh is due.
 */
package fm.icelink;

import fm.CallbackState;
import fm.SingleAction;

/**
 * A relayed candidate: an address allocated on a TURN server (RFC 5766) for a host candidate.
 * Traffic to peers goes through the host candidate's socket wrapped in Send indications to the
 * server. The candidate keeps the allocation's credentials so it can refresh the allocation,
 * install permissions for peers and release the allocation.
 */
class ICEUdpRelayedCandidate extends ICEUdpCandidate
{
	/**
	 * Set as MaxAttempts on every request this class sends; the single resend with a new nonce is
	 * a separate transaction with its own attempts.
	 */
	private static final int _maxAttempts = 5;

	private ICEUdpHostCandidate _hostCandidate;
	private TransportAddress _mappedAddress;
	private TransportAddress _serverAddress;
	private int _lifetime;
	private String _username;
	private String _realm;
	private String _password;
	private String _nonce;
	/**
	 * Wall-clock milliseconds of construction or of the last successful refresh; needsRefresh
	 * measures elapsed time from here.
	 */
	private long _refreshedAt;

	public ICEUdpRelayedCandidate(String ipAddress, int port, int componentId, String sdpMediaType, int mediaStreamIndex, ICEUdpHostCandidate hostCandidate, TransportAddress mappedAddress, TransportAddress serverAddress, int lifetime, String username, String realm, String password, String nonce)
	{
		super(ipAddress, port, componentId, sdpMediaType, mediaStreamIndex);
		_hostCandidate = hostCandidate;
		_mappedAddress = mappedAddress;
		_serverAddress = serverAddress;
		_lifetime = lifetime;
		_username = username;
		_realm = realm;
		_password = password;
		_nonce = nonce;
		// The allocation counts as fresh from the moment the candidate is built.
		_refreshedAt = System.currentTimeMillis();
		// Shares the host's broker and registers with the host, so relayed traffic on the host's
		// socket is reported against this candidate.
		if (hostCandidate != null)
		{
			super.setMessageBroker(hostCandidate.getMessageBroker());
			hostCandidate.setRelayedCandidate(this);
		}
		super.updateFromBaseCandidate(hostCandidate);
		// Priority uses the host's local preference as it is now, and a later change on the host
		// does not update it. If setting it fails, a warning is logged and construction carries
		// on.
		if (hostCandidate != null)
		{
			try
			{
				super.setPriority(Candidate.getRelayTypePreference(), hostCandidate.getLocalPreference());
			}
			catch (Exception ex)
			{
				fm.Log.warn("Could not set candidate priority.", ex);
			}
		}
	}

	public ICEUdpHostCandidate getHostCandidate()
	{
		return _hostCandidate;
	}

	/**
	 * The server-reflexive address the TURN server saw for the host candidate.
	 */
	public TransportAddress getMappedAddress()
	{
		return _mappedAddress;
	}

	public TransportAddress getServerAddress()
	{
		return _serverAddress;
	}

	/**
	 * The allocation lifetime in seconds.
	 */
	public int getLifetime()
	{
		return _lifetime;
	}

	/**
	 * True once half of the allocation lifetime has passed since it was made or last refreshed.
	 */
	public boolean needsRefresh()
	{
		// Example: a lifetime of 600 s gives a threshold of 300000 ms, so this returns true 300 s
		// after the last refresh. The 1000L keeps the product in long arithmetic, and a lifetime
		// of 0 makes it true at once.
		return System.currentTimeMillis() - _refreshedAt >= (_lifetime * 1000L) / 2;
	}

	private void authenticate(STUNMessage request) throws Exception
	{
		request.setUsername(new STUNUsernameAttribute(_username));
		// An empty or null realm or nonce is left out instead of being sent as an empty attribute.
		if (!fm.StringExtensions.isNullOrEmpty(_realm))
		{
			request.setRealm(new STUNRealmAttribute(_realm));
		}
		if (!fm.StringExtensions.isNullOrEmpty(_nonce))
		{
			request.setNonce(new STUNNonceAttribute(_nonce));
		}
		// The key is built from the current realm, so a realm replaced by updateNonce gives the
		// resent request a different key.
		request.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(_username, _realm, _password)));
	}

	/**
	 * Takes a new nonce (and realm) from a 438 or 401 answer; true when a retry makes sense.
	 */
	private boolean updateNonce(Exception exception)
	{
		// Only these two error types can supply a new nonce; any other failure returns false, and
		// the caller then reports it.
		if (exception instanceof STUNStaleNonceException || exception instanceof STUNUnauthorizedException)
		{
			STUNException stunException = (STUNException)exception;
			if (stunException.getNonce() != null)
			{
				// Compared before overwriting. Example: stored "a", answer "b" gives true, stores
				// "b" and leads to a resend; an answer of "a" stores "a" again and returns false.
				boolean changed = !fm.Global.equals(_nonce, stunException.getNonce().getValue());
				_nonce = stunException.getNonce().getValue();
				// The realm is replaced only when the answer carries one; otherwise the old realm
				// stays.
				if (stunException.getRealm() != null)
				{
					_realm = stunException.getRealm().getValue();
				}
				return changed;
			}
		}
		return false;
	}

	/**
	 * retry is true on the first send and false on the resend, so each operation gets at most one
	 * nonce retry. Success goes straight to onSuccess, and every failure path, including an
	 * exception thrown while resending, ends in onFailure.
	 */
	private void sendAuthenticated(final STUNMessage request, final boolean retry, final SingleAction<ICESendRequestSuccessArgs> onSuccess, final SingleAction<Exception> onFailure) throws Exception
	{
		authenticate(request);
		// Always sent to the TURN server address, never to a peer.
		ICESendRequestArgs requestArgs = new ICESendRequestArgs(request, _serverAddress);
		requestArgs.setMaxAttempts(_maxAttempts);
		final ICEUdpRelayedCandidate candidate = this;
		requestArgs.setOnSuccess(onSuccess);
		requestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>()
		{
			public void invoke(ICESendRequestFailureArgs e)
			{
				try
				{
					// With retry false, the short-circuit skips updateNonce, so the nonce is not
					// updated and the failure is reported directly.
					if (retry && candidate.updateNonce(e.getException()))
					{
						// same request with the fresh nonce, new transaction
						STUNMessage next = candidate.copyForRetry(request);
						candidate.sendAuthenticated(next, false, onSuccess, onFailure);
					}
					else
					{
						onFailure.invoke(e.getException());
					}
				}
				catch (Exception ex)
				{
					// Covers errors thrown while copying, signing or resending, and reports them
					// like any other send failure.
					onFailure.invoke(ex);
				}
			}
		});
		// Requires a broker, which exists only when the host candidate given to the constructor
		// had one.
		getMessageBroker().sendRequest(requestArgs);
	}

	/**
	 * Rebuilds the request as a new message, copying every attribute except the integrity and
	 * fingerprint ones so they do not carry over from the old content; authenticate then adds
	 * integrity again.
	 */
	private STUNMessage copyForRetry(STUNMessage request)
	{
		STUNMessage next;
		// sendAuthenticated is private, and its callers send only Refresh or CreatePermission
		// requests, so anything that is not a Refresh is a CreatePermission.
		if (request instanceof STUNRefreshRequest)
		{
			next = new STUNRefreshRequest();
		}
		else
		{
			next = new STUNCreatePermissionRequest();
		}
		for (STUNAttribute attribute : request.getAttributes())
		{
			if (attribute instanceof STUNMessageIntegrityAttribute || attribute instanceof STUNFingerprintAttribute)
			{
				continue;
			}
			// LIFETIME travels with the copy, so a deallocate that is resent still asks for
			// lifetime 0.
			next.setAttribute(attribute.getTypeValue(), attribute);
		}
		return next;
	}

	/**
	 * Refreshes the allocation (RFC 5766 section 7) with the lifetime the server chooses.
	 */
	public void refresh(final ICERefreshArgs args) throws Exception
	{
		final ICEUdpRelayedCandidate candidate = this;
		// The Refresh carries no LIFETIME, so the server picks the lifetime and reports it in the
		// response.
		sendAuthenticated(new STUNRefreshRequest(), true, new SingleAction<ICESendRequestSuccessArgs>()
		{
			public void invoke(ICESendRequestSuccessArgs e)
			{
				// A granted lifetime replaces the stored one, and without one the old value is
				// kept; in both cases the refresh clock restarts.
				STUNLifetimeAttribute lifetime = e.getResponse().getLifetime();
				if (lifetime != null)
				{
					candidate._lifetime = lifetime.getLifetime();
				}
				candidate._refreshedAt = System.currentTimeMillis();
				// On success OnSuccess runs, then OnComplete; on failure OnFailure runs, then
				// OnComplete. Each callback is optional, and the caller's dynamic properties are
				// copied into its args.
				if (args.getOnSuccess() != null)
				{
					ICERefreshSuccessArgs successArgs = new ICERefreshSuccessArgs();
					successArgs.setDynamicProperties(args.getDynamicProperties());
					args.getOnSuccess().invoke(successArgs);
				}
				candidate.raiseRefreshComplete(args);
			}
		}, new SingleAction<Exception>()
		{
			public void invoke(Exception ex)
			{
				if (args.getOnFailure() != null)
				{
					ICERefreshFailureArgs failureArgs = new ICERefreshFailureArgs();
					failureArgs.setException(ex);
					failureArgs.setDynamicProperties(args.getDynamicProperties());
					args.getOnFailure().invoke(failureArgs);
				}
				candidate.raiseRefreshComplete(args);
			}
		});
	}

	private void raiseRefreshComplete(ICERefreshArgs args)
	{
		if (args.getOnComplete() != null)
		{
			ICERefreshCompleteArgs completeArgs = new ICERefreshCompleteArgs();
			completeArgs.setDynamicProperties(args.getDynamicProperties());
			args.getOnComplete().invoke(completeArgs);
		}
	}

	/**
	 * Installs or refreshes a permission for a peer address (RFC 5766 section 9).
	 */
	public void createPermission(final ICECreatePermissionArgs args) throws Exception
	{
		STUNCreatePermissionRequest request = new STUNCreatePermissionRequest();
		// args.getPeerAddress() must be non-null, and the same peer address is copied into every
		// result args.
		request.setXorPeerAddress(new STUNXorPeerAddressAttribute(args.getPeerAddress().getIPAddress(), args.getPeerAddress().getPort(), request.getTransactionId()));
		final ICEUdpRelayedCandidate candidate = this;
		sendAuthenticated(request, true, new SingleAction<ICESendRequestSuccessArgs>()
		{
			public void invoke(ICESendRequestSuccessArgs e)
			{
				if (args.getOnSuccess() != null)
				{
					ICECreatePermissionSuccessArgs successArgs = new ICECreatePermissionSuccessArgs();
					successArgs.setPeerAddress(args.getPeerAddress());
					successArgs.setDynamicProperties(args.getDynamicProperties());
					args.getOnSuccess().invoke(successArgs);
				}
				candidate.raiseCreatePermissionComplete(args);
			}
		}, new SingleAction<Exception>()
		{
			public void invoke(Exception ex)
			{
				if (args.getOnFailure() != null)
				{
					ICECreatePermissionFailureArgs failureArgs = new ICECreatePermissionFailureArgs();
					failureArgs.setPeerAddress(args.getPeerAddress());
					failureArgs.setException(ex);
					failureArgs.setDynamicProperties(args.getDynamicProperties());
					args.getOnFailure().invoke(failureArgs);
				}
				candidate.raiseCreatePermissionComplete(args);
			}
		});
	}

	private void raiseCreatePermissionComplete(ICECreatePermissionArgs args)
	{
		if (args.getOnComplete() != null)
		{
			ICECreatePermissionCompleteArgs completeArgs = new ICECreatePermissionCompleteArgs();
			completeArgs.setPeerAddress(args.getPeerAddress());
			completeArgs.setDynamicProperties(args.getDynamicProperties());
			args.getOnComplete().invoke(completeArgs);
		}
	}

	/**
	 * Releases the allocation with a zero-lifetime Refresh, then runs the callback either way.
	 */
	public void deallocate(final CallbackState callbackState) throws Exception
	{
		STUNRefreshRequest request = new STUNRefreshRequest();
		// A lifetime of 0 asks the server to delete the allocation.
		request.setLifetime(new STUNLifetimeAttribute(0));
		// done ignores its exception, so success, failure and a missing or closed broker all end
		// with the same callbackState call.
		SingleAction<Exception> done = new SingleAction<Exception>()
		{
			public void invoke(Exception ex)
			{
				if (callbackState != null)
				{
					callbackState.execute();
				}
			}
		};
		final SingleAction<Exception> finish = done;
		try
		{
			// With no broker, or with a closed one, nothing is sent and the callback runs at once.
			if (getMessageBroker() == null || getMessageBroker().getIsClosed())
			{
				finish.invoke(null);
				return;
			}
			// Deallocation can also be resent once with a new nonce before the callback runs.
			sendAuthenticated(request, true, new SingleAction<ICESendRequestSuccessArgs>()
			{
				public void invoke(ICESendRequestSuccessArgs e)
				{
					finish.invoke(null);
				}
			}, finish);
		}
		catch (Exception ex)
		{
			// An exception thrown by sendAuthenticated itself, for example while building the key,
			// still runs the callback.
			finish.invoke(ex);
		}
	}
}
