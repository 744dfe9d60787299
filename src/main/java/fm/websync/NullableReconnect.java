/*
 * Wraps an optional Reconnect value; the int constructor resolves it through getByAssignedValue.
 */
package fm.websync;

import fm.Nullable;

public class NullableReconnect extends Nullable<Reconnect>
{
  public NullableReconnect()
  {
  }
  public NullableReconnect(Reconnect value)
  {
    super(value);
  }
  public NullableReconnect(int value)
  {
    super(Reconnect.getByAssignedValue(value));
  }
  public Reconnect getValue()
  {
    return this.value;
  }
  public void setValue(Reconnect value)
  {
    this.value = value;
  }
}
