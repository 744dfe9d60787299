/*
 * Wraps an optional ConnectionType; the int constructor maps an assigned numeric value to its enum
 * constant through getByAssignedValue.
 */
package fm.websync;

import fm.Nullable;

public class NullableConnectionType extends Nullable<ConnectionType>
{
  public NullableConnectionType()
  {
  }
  public NullableConnectionType(ConnectionType value)
  {
    super(value);
  }
  public NullableConnectionType(int value)
  {
    super(ConnectionType.getByAssignedValue(value));
  }
  public ConnectionType getValue()
  {
    return this.value;
  }
  public void setValue(ConnectionType value)
  {
    this.value = value;
  }
}
