package fm;

/** A delegate taking 3 arguments and returning nothing; invoking it calls every attached delegate. */
public class Action3<T1, T2, T3> extends BaseDelegate<Action3<T1, T2, T3>> {
	@Override
	public Action3<T1, T2, T3> newInstance() {
		return new Action3<T1, T2, T3>();
	}

	public void invoke(T1 input1, T2 input2, T3 input3) {
		for (Action3<T1, T2, T3> method : getDelegates()) {
			method.invoke(input1, input2, input3);
		}
	}

	@Override
	public Action3<T1, T2, T3> self() {
		return this;
	}
}
