/*
 * A JsonProvider whose serialize and deserialize both return null for any input.
 */
package fm;

public class NullJsonProvider extends JsonProvider {

	@Override
	public <T> String serialize(T value) {
		return null;
	}

	@Override
	public <T> T deserialize(String json) {
		return null;
	}

}
