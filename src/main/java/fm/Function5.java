/*
 * Five-argument function delegate built on BaseDelegate; invoke forwards all five arguments to the
 * first entry of getDelegates and returns that result, or null when getDelegates yields nothing.
 */
package fm;

public class Function5<T1, T2, T3, T4, T5, R> extends BaseDelegate<Function5<T1, T2, T3, T4, T5, R>>  {

	public Function5<T1, T2, T3, T4, T5, R> newInstance () {
		return new Function5<T1, T2, T3, T4, T5, R>();
	}

	// only the first delegate is invoked
	public R invoke(T1 param0, T2 param1, T3 param2, T4 param3, T5 param4) {
		
		for (Function5<T1, T2, T3, T4, T5, R> function : getDelegates()) {
		
			return function.invoke(param0, param1, param2, param3, param4);
		
		}
		
		return null;
	}
	public Function5<T1, T2, T3, T4, T5, R> self() {
		return this;
	}
}
