/*
 * Four-argument function delegate on BaseDelegate; invoke forwards the arguments to the first
 * entry of getDelegates and returns its result, or null with no entries.
 */
package fm;

public class Function4<T1, T2, T3, T4, R> extends BaseDelegate<Function4<T1, T2, T3, T4, R>>  {

	public Function4<T1, T2, T3, T4, R> newInstance () {
		return new Function4<T1, T2, T3, T4, R>();
	}

	// only the first delegate is invoked
	public R invoke(T1 param0, T2 param1, T3 param2, T4 param3) {
		
		for (Function4<T1, T2, T3, T4, R> function : getDelegates()) {
		
			return function.invoke(param0, param1, param2, param3);
		
		}
		
		return null;
	}
	public Function4<T1, T2, T3, T4, R> self() {
		return this;
	}
}
