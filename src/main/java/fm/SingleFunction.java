package fm;

import java.util.Iterator;

/** A delegate taking one argument and returning a result. */
public class SingleFunction<T, R> extends BaseDelegate<SingleFunction<T, R>> {
	@Override
	public SingleFunction<T, R> newInstance() {
		return new SingleFunction<T, R>();
	}
	
	/** Only invokes the first function; returns null if there is none. */
	public R invoke(T arg) {
		Iterator<SingleFunction<T, R>> enumerator = getDelegates().iterator();
		if(enumerator.hasNext()) {
			SingleFunction<T, R> method = enumerator.next();
			return method.invoke(arg);
		}
		
		return null;
	}
	
	@Override
	public SingleFunction<T, R> self() {
		return this;
	}
}
