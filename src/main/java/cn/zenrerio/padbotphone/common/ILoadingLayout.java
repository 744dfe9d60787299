package cn.zenrerio.padbotphone.common;

public interface ILoadingLayout {
	public enum State {

		/**
		 * Initial state.
		 */
		NONE,
		RESET,
		/**
		 * When the Loading View is pulled whilst in the NONE-state.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the Loading View is pulled far enough so that when the user
		 * releases the Loading View, it will be put into the REFRESHING state.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the Loading View's refresh process has been initiated.
		 */
		REFRESHING,

		/**
		 * The state should be ignored. Use {@link #REFRESHING} instead.
		 */
		@Deprecated
		LOADING,

		NO_MORE_DATA
	}

	public State getState();

	public void setState(State state);

	public void onPull(float scaleOfLayout);

	public int getContentSize();
}
