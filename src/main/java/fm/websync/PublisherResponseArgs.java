package fm.websync;

import fm.ArrayExtensions;

/**
* Represents the data for the <tt>publisher-response</tt> event.  This event is raised when the server responds to a publish operation.
*
*/
class PublisherResponseArgs
{
	private Exception _exception;
	private Message[] _responses;
	/**
	* Gets the exception object, if any, related to the failed publish operation.
	*/
	public Exception getException()
	{
		return _exception;
	}
	public Message getResponse()
	{
		if (getResponses() != null && fm.ArrayExtensions.getLength(getResponses()) != 0)
		{
			return getResponses()[0];
		}
		return null;
	}

	/**
	* Gets the server's response messages.  If the messages were not sent, this value will be <tt>null</tt> and the error can be found via the {@link #getException() } property.
	*/
	public Message[] getResponses()
	{
		return _responses;
	}

	public PublisherResponseArgs()
	{
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public void setResponse(Message value)
	{
		setResponses(new Message[] { value });
	}

	public void setResponses(Message[] value)
	{
		_responses = value;
	}
}
