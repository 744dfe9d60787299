/*
 * Zero-argument action delegate whose invoke calls every entry of getDelegates in order and
 * returns nothing.
 */
package fm;

public class EmptyAction extends BaseDelegate<EmptyAction>  {

	public EmptyAction newInstance () {
		return new EmptyAction();
	}

	public void invoke() {
		
		for (EmptyAction function : getDelegates()) {
		
			function.invoke();
		
		}
		
	}
	public EmptyAction self() {
		return this;
	}
}
