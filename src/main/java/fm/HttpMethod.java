package fm;

/** The HTTP method of a request. */
public enum HttpMethod {
	Get,
	Post
}
