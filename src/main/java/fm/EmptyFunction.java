/*
 * Zero-argument function delegate; invoke returns the result of the first entry from getDelegates,
 * or null when the list is empty.
 */
package fm;

public class EmptyFunction<R> extends BaseDelegate<EmptyFunction<R>>  {

	public EmptyFunction<R> newInstance () {
		return new EmptyFunction<R>();
	}

	// only the first delegate is invoked
	public R invoke() {
		
		for (EmptyFunction<R> function : getDelegates()) {
		
			return function.invoke();
		
		}
		
		return null;
	}
	public EmptyFunction<R> self() {
		return this;
	}
}
