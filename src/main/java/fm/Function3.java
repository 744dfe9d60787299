/*
 * Three-argument function delegate; invoke passes all three arguments to the first entry of
 * getDelegates and returns its result, null when none exist.
 */
package fm;

public class Function3<T1, T2, T3, R> extends BaseDelegate<Function3<T1, T2, T3, R>>  {

	public Function3<T1, T2, T3, R> newInstance () {
		return new Function3<T1, T2, T3, R>();
	}

	// only the first delegate is invoked
	public R invoke(T1 param0, T2 param1, T3 param2) {
		
		for (Function3<T1, T2, T3, R> function : getDelegates()) {
		
			return function.invoke(param0, param1, param2);
		
		}
		
		return null;
	}
	public Function3<T1, T2, T3, R> self() {
		return this;
	}
}
