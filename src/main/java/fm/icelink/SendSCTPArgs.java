/*
 * Carries one SCTP message, with its stream and channel index, through a send and reports the
 * outcome to callbacks set by the caller. raiseSuccess or raiseFailure builds a result object
 * holding the stream, channel index, message and dynamic properties, then invokes the matching
 * callback if one is set. Both then call raiseComplete, so the complete callback runs after either
 * outcome.
 */
package fm.icelink;

import fm.Dynamic;
import fm.SingleAction;

public class SendSCTPArgs extends Dynamic
{
	private int _channelIndex;
	private SCTPMessage _message;

	/**
	 * Each callback may be left null, in which case that outcome is skipped without error.
	 */
	private SingleAction<SendSCTPCompleteArgs> _onComplete;
	private SingleAction<SendSCTPFailureArgs> _onFailure;
	private SingleAction<SendSCTPSuccessArgs> _onSuccess;

	private Stream _stream;

	public int getChannelIndex()
	{
		return _channelIndex;
	}

	public SCTPMessage getMessage()
	{
		return _message;
	}

	public SingleAction<SendSCTPCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<SendSCTPFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public SingleAction<SendSCTPSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public Stream getStream()
	{
		return _stream;
	}

	/**
	 * Reached only from raiseSuccess and raiseFailure, and always after their own callback, so a
	 * complete handler sees the result after the specific one.
	 */
	private void raiseComplete(Conference conference, Link link)
	{
		SingleAction<SendSCTPCompleteArgs> onComplete = this.getOnComplete();
		if (onComplete != null)
		{
			SendSCTPCompleteArgs args = new SendSCTPCompleteArgs();
			args.setConference(conference);
			args.setLink(link);
			args.setStream(this.getStream());
			args.setChannelIndex(this.getChannelIndex());
			args.setMessage(this.getMessage());
			// Copying the dynamic properties lets any state the caller attached to these args
			// reach the callback.
			args.setDynamicProperties(super.getDynamicProperties());
			onComplete.invoke(args);
		}
	}

	/**
	 * The exception goes only into the failure args; the complete args carry none.
	 */
	void raiseFailure(Conference conference, Link link, Exception ex)
	{
		SingleAction<SendSCTPFailureArgs> onFailure = this.getOnFailure();
		if (onFailure != null)
		{
			SendSCTPFailureArgs args = new SendSCTPFailureArgs();
			args.setConference(conference);
			args.setLink(link);
			args.setStream(this.getStream());
			args.setChannelIndex(this.getChannelIndex());
			args.setMessage(this.getMessage());
			args.setDynamicProperties(super.getDynamicProperties());
			args.setException(ex);
			onFailure.invoke(args);
		}
		// Runs even when onFailure is null, so onComplete still fires.
		this.raiseComplete(conference, link);
	}

	void raiseSuccess(Conference conference, Link link)
	{
		SingleAction<SendSCTPSuccessArgs> onSuccess = this.getOnSuccess();
		if (onSuccess != null)
		{
			SendSCTPSuccessArgs args = new SendSCTPSuccessArgs();
			args.setConference(conference);
			args.setLink(link);
			args.setStream(this.getStream());
			args.setChannelIndex(this.getChannelIndex());
			args.setMessage(this.getMessage());
			args.setDynamicProperties(super.getDynamicProperties());
			onSuccess.invoke(args);
		}
		this.raiseComplete(conference, link);
	}

	/**
	 * No callbacks are set here; assign them before the send raises an outcome.
	 */
	public SendSCTPArgs(Stream stream, int channelIndex, SCTPMessage message)
	{
		this.setStream(stream);
		this.setChannelIndex(channelIndex);
		this.setMessage(message);
	}

	public void setChannelIndex(int value)
	{
		_channelIndex = value;
	}

	public void setMessage(SCTPMessage value)
	{
		_message = value;
	}

	public void setOnComplete(SingleAction<SendSCTPCompleteArgs> value)
	{
		_onComplete = value;
	}

	public void setOnFailure(SingleAction<SendSCTPFailureArgs> value)
	{
		_onFailure = value;
	}

	public void setOnSuccess(SingleAction<SendSCTPSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public void setStream(Stream value)
	{
		_stream = value;
	}
}
