/*
 * Sends batches of WebSync messages as HTTP POSTs through one HttpTransfer and turns the replies
 * back into message responses. messageToHttpRequest copies the request settings and headers and
 * serialises the messages. It also stores the original MessageRequestArgs under a dynamic key, so
 * httpToMessageResponse can recover them from the reply. The async path stores the caller's
 * callback on the HTTP request in the same way, so no per-call state is kept on this object.
 */
package fm.websync;

import fm.HashMapExtensions;
import fm.HttpMethod;
import fm.HttpRequestArgs;
import fm.HttpResponseArgs;
import fm.HttpTransfer;
import fm.HttpTransferFactory;
import fm.SingleAction;
import fm.StringExtensions;

public class HttpWebRequestTransfer extends MessageTransfer
{
	/**
	 * Obtained once per instance when the object is created; shutdown closes it.
	 */
	private HttpTransfer _httpTransfer = HttpTransferFactory.getHttpTransfer();
	/**
	 * Dynamic-property key under which the async callback travels with the HTTP request.
	 */
	private String _callbackKey = "fm.websync.httpWebRequestTransfer.callback";
	/**
	 * Dynamic-property key that carries the original message request through the HTTP round trip.
	 */
	private String _requestArgsKey = "fm.websync.httpWebRequestTransfer.requestArgs";
	
	private MessageResponseArgs httpToMessageResponse(HttpResponseArgs httpResponseArgs) throws Exception
	{
		MessageRequestArgs requestArgs = (MessageRequestArgs)(httpResponseArgs.getRequestArgs().getDynamicValue(_requestArgsKey));
		MessageResponseArgs response = new MessageResponseArgs(requestArgs);
		response.setException(httpResponseArgs.getException());
		response.setHeaders(httpResponseArgs.getHeaders());
		// Text content takes precedence over binary; if both are empty, no messages are set, and
		// the exception and headers alone describe the result.
		if (!StringExtensions.isNullOrEmpty(httpResponseArgs.getTextContent()))
		{
			response.setMessages(Message.fromJsonMultiple(httpResponseArgs.getTextContent()));
		}
		else if (httpResponseArgs.getBinaryContent() != null)
		{
			response.setMessages(Message.fromBinaryMultiple(httpResponseArgs.getBinaryContent()));
		}
		return response;
	}
	
	private HttpRequestArgs messageToHttpRequest(MessageRequestArgs requestArgs) throws Exception
	{
		HttpRequestArgs request = new HttpRequestArgs();
		request.setMethod(HttpMethod.Post);
		request.setOnRequestCreated(requestArgs.getOnHttpRequestCreated());
		request.setOnResponseReceived(requestArgs.getOnHttpResponseReceived());
		request.setSender(requestArgs.getSender());
		request.setTimeout(requestArgs.getTimeout());
		request.setUrl(requestArgs.getUrl());
		
		request.setDynamicProperties(requestArgs.getDynamicProperties());
		request.setDynamicValue(_requestArgsKey, requestArgs);
		
		for (String headerName : HashMapExtensions.getAllKeys(requestArgs.getHeaders()))
		{
			// Caller headers are copied first, so a caller-supplied Content-Type is replaced just
			// below.
			HashMapExtensions.getItem(request.getHeaders()).put(headerName, HashMapExtensions.getItem(requestArgs.getHeaders()).get(headerName));
		}
		
		// The JSON text is always set; binary mode adds binary content and overwrites
		// Content-Type, but leaves the text in place.
		request.setTextContent(Message.toJsonMultiple(requestArgs.getMessages()));
		HashMapExtensions.getItem(request.getHeaders()).put("Content-Type", "application/json");
		
		if (requestArgs.getIsBinary())
		{
			request.setBinaryContent(Message.toBinaryMultiple(requestArgs.getMessages()));
			HashMapExtensions.getItem(request.getHeaders()).put("Content-Type", "application/octet-stream");
		}
		
		return request;
	}
	
	public MessageResponseArgs sendMessages(MessageRequestArgs requestArgs) throws Exception
	{
		HttpRequestArgs request = messageToHttpRequest(requestArgs);
		// Blocks until the HTTP transfer returns.
		HttpResponseArgs httpResponseArgs = _httpTransfer.send(request);
		return httpToMessageResponse(httpResponseArgs);
	}
	
	public void sendMessagesAsync(MessageRequestArgs requestArgs, final SingleAction<MessageResponseArgs> callback) throws Exception
	{
		HttpRequestArgs request = messageToHttpRequest(requestArgs);
		request.setDynamicValue(_callbackKey, callback);
		final HttpWebRequestTransfer transfer = this;
		_httpTransfer.sendAsync(request, new SingleAction<HttpResponseArgs>() {
			public void invoke(HttpResponseArgs httpResponseArgs) {
				try
				{
					transfer.sendMessagesAsyncCallback(httpResponseArgs);
				}
				catch (Exception ex) { }
			}
		});
	}
	
	private void sendMessagesAsyncCallback(HttpResponseArgs httpResponseArgs) throws Exception
	{
		SingleAction<MessageResponseArgs> callback = (SingleAction<MessageResponseArgs>)(httpResponseArgs.getRequestArgs().getDynamicValue(_callbackKey));
		MessageResponseArgs response;
		try
		{
			response = httpToMessageResponse(httpResponseArgs);
		}
		catch (Exception ex)
		{
			// A reply that fails to parse still reaches the callback, as a response carrying the
			// exception and the HTTP headers.
			response = new MessageResponseArgs((MessageRequestArgs)(httpResponseArgs.getRequestArgs().getDynamicValue(_requestArgsKey)));
			response.setException(ex);
			response.setHeaders(httpResponseArgs.getHeaders());
		}
		callback.invoke(response);
	}
	
	public void shutdown()
	{
		try
		{
			// Errors during shutdown are ignored.
			_httpTransfer.shutdown();
		}
		catch (Exception ex) { }
	}
}
