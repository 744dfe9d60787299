package fm;

/** A delegate taking 4 arguments and returning nothing; invoking it calls every attached delegate. */
public class Action4<T1, T2, T3, T4> extends BaseDelegate<Action4<T1, T2, T3, T4>> {
	@Override
	public Action4<T1, T2, T3, T4> newInstance() {
		return new Action4<T1, T2, T3, T4>();
	}

	public void invoke(T1 input1, T2 input2, T3 input3, T4 input4) {
		for (Action4<T1, T2, T3, T4> method : getDelegates()) {
			method.invoke(input1, input2, input3, input4);
		}
	}

	@Override
	public Action4<T1, T2, T3, T4> self() {
		return this;
	}
}
