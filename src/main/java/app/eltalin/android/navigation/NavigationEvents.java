/*
 * Declares an empty listener interface, so implementing it adds no methods to call.
 */
package app.eltalin.android.navigation;

/**
 * Navigation events passed between the host screen and its fragments.
 */
public class NavigationEvents {

    public interface NavigationEventListener {
    }
}
