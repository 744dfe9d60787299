/*
 * Carries the completion callback of a disconnect, whose DisconnectCompleteArgs hold the exception
 * if the disconnect failed.
 */
package fm.websync;

import fm.SingleAction;

/** Arguments of the client's disconnect. */
public class DisconnectArgs extends BaseInputArgs {
	private SingleAction<DisconnectCompleteArgs> _onComplete;

	public SingleAction<DisconnectCompleteArgs> getOnComplete() { return _onComplete; }

	public void setOnComplete(SingleAction<DisconnectCompleteArgs> value) { _onComplete = value; }

	public DisconnectArgs() {
	}
}
