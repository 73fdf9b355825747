/*
 * Tests that ActiveListeners calls onActive when its first key turns active and onInactive when
 * its last one turns inactive. The anonymous subclass records each call in events, so a test can
 * compare the exact sequence.
 */
package app.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ActiveListenersTest {

    private final List<String> events = new ArrayList<>();
    private final ActiveListeners<String> listeners = new ActiveListeners<String>() {
        @Override
        protected void onActive() {
            events.add("active");
        }

        @Override
        protected void onInactive() {
            events.add("inactive");
        }
    };

    @Test
    public void firesOnFirstAddAndLastRemoveOnly() {
        listeners.setActive("a", true);
        listeners.setActive("b", true);
        // Marking a, which is already active, again must not fire a second onActive.
        listeners.setActive("a", true);
        listeners.setActive("a", false);
        // b still holds the set active, so removing a alone fires nothing.
        assertTrue(listeners.isActive());
        listeners.setActive("b", false);

        assertEquals(List.of("active", "inactive"), events);
        assertFalse(listeners.isActive());
    }

    @Test
    public void removingAMemberItDoesNotHoldFiresNothing() {
        // Removing a key that was never added must fire nothing, whether the set is idle or
        // active.
        listeners.setActive("x", false);
        listeners.setActive("a", true);
        listeners.setActive("x", false);

        assertEquals(List.of("active"), events);
    }
}
