/*
 * Describes a remote peer by its instance id and a map of bound records keyed by string.
 */
package fm.icelink.websync;

import fm.websync.Record;

import java.util.HashMap;

public class PeerClient
{
	/**
	 * Stores the map it is given by reference, without copying it, so later changes to that map
	 * show through here.
	 */
	private HashMap<String, Record> _boundRecords;
	public HashMap<String, Record> getBoundRecords() { return _boundRecords; }
	public void setBoundRecords(HashMap<String, Record> value) { _boundRecords = value; }

	private String _instanceId;
	public String getInstanceId() { return _instanceId; }
	public void setInstanceId(String value) { _instanceId = value; }

	public PeerClient(String instanceId, HashMap<String, Record> boundRecords)
	{
		setInstanceId(instanceId);
		setBoundRecords(boundRecords);
	}
}
