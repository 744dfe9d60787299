/*
 * The base class for an object that caches its serialized text. setSerialized stores the text,
 * marks it serialized and clears the dirty flag; subclasses call setIsDirty when they change. A
 * new instance starts neither serialized nor dirty.
 */
package fm;

public abstract class Serializable {
	protected boolean getIsDirty() { return _isDirty; }
	
	boolean getIsSerialized() { return _isSerialized; }
	
	String getSerialized() { return __serialized; }
	
	protected Serializable() {
		this.setIsSerialized(false);
		this.setIsDirty(false);
	}
	
	protected void setIsDirty(boolean value) {
		_isDirty = value;
	}
	
	void setIsSerialized(boolean value) {
		_isSerialized = value;
	}
	
	void setSerialized(String value) {
		__serialized = value;
		setIsSerialized(true);
		setIsDirty(false);
	}
	
	private boolean _isDirty;
	private boolean _isSerialized;
	private String __serialized;
}
