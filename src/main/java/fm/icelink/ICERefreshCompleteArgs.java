/*
 * Adds nothing to Dynamic; an instance carries only the dynamic values set on it.
 */
package fm.icelink;

import fm.Dynamic;

class ICERefreshCompleteArgs extends Dynamic {
    public ICERefreshCompleteArgs() {
    }
}
