package fm;

/** Turns objects into JSON and back, for types the library's own serializers do not know. */
public abstract class JsonProvider {
	public abstract <T> String serialize(T value);

	public abstract <T> T deserialize(String json);
}
