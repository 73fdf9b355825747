/*
 * Gives the free-coin screens their own host type, which adds nothing to onScreenAction from
 * ScreenActions.ScreenActionListener.
 */
package app.eltalin.android.earn;

import app.eltalin.android.navigation.ScreenActions;

/**
 * The free-coin screens hand the action of a tapped task to their host.
 */
public class EarnActions {

    public interface ActionListener extends ScreenActions.ScreenActionListener {
    }
}
