package fm;

///
/// Represents a callback to be executed when a property is encountered within a string representation of data.
///
public class DeserializeCallback<T>
{
    ///
    /// Invokes the property callback for the specified property name and value belonging to the target object.
    ///
    public void invoke(T target, String propertyName, String value)
    {
    }
}
