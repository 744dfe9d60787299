package fm;

/** A delegate taking 5 arguments and returning nothing; invoking it calls every attached delegate. */
public class Action5<T1, T2, T3, T4, T5> extends BaseDelegate<Action5<T1, T2, T3, T4, T5>> {
	@Override
	public Action5<T1, T2, T3, T4, T5> newInstance() {
		return new Action5<T1, T2, T3, T4, T5>();
	}

	public void invoke(T1 input1, T2 input2, T3 input3, T4 input4, T5 input5) {
		for (Action5<T1, T2, T3, T4, T5> method : getDelegates()) {
			method.invoke(input1, input2, input3, input4, input5);
		}
	}

	@Override
	public Action5<T1, T2, T3, T4, T5> self() {
		return this;
	}
}
