/*
 * Two-argument function delegate over BaseDelegate; invoke hands both arguments to the first entry
 * from getDelegates and returns its value, or null if there are none.
 */
package fm;

public class DoubleFunction<T1, T2, R> extends BaseDelegate<DoubleFunction<T1, T2, R>>  {

	public DoubleFunction<T1, T2, R> newInstance () {
		return new DoubleFunction<T1, T2, R>();
	}

	// only the first delegate is invoked
	public R invoke(T1 param0, T2 param1) {
		
		for (DoubleFunction<T1, T2, R> function : getDelegates()) {
		
			return function.invoke(param0, param1);
		
		}
		
		return null;
	}
	public DoubleFunction<T1, T2, R> self() {
		return this;
	}
}
