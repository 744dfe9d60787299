package fm;

/** A delegate taking one argument; invoking it calls every attached delegate. */
public class SingleAction<T> extends BaseDelegate<SingleAction<T>> {
	@Override
	public SingleAction<T> newInstance() {
		return new SingleAction<T>();
	}
	
	public void invoke(T value) {
		for(SingleAction<T> method : getDelegates()) {
			method.invoke(value);
		}
	}
	
	@Override
	public SingleAction<T> self() {
		return this;
	}
}
