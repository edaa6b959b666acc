/*
 * Keeps key input as bitmasks and uses it to scroll one panel. recordKeyPress and recordKeyRelease
 * only queue bits, such as 0x4000 for -1 (up) and 0x8000 for -2 (down). updateKeyState moves the
 * queued bits into pressedKeys and releasedKeys, runs the hold and release timers, then calls
 * updateScrollPosition. That call moves the panel registered by startScroll, tracking its offset
 * in fixed point with 10 fractional bits. The return value is 0 for no scrolling, 1 for a held-key
 * scroll and 2 for a single tap.
 */
package Mail;

public final class KeyState {

    /**
     * Bits stay set from press until release; any key press also clears releasedKeys.
     */
    public static int pressedKeys      = 0; // currently held bits
    public static int releasedKeys     = 0; // released bits
    public static int heldKeysSnapshot = 0;
    public static int newPressedKeys   = 0;
    public static int newReleasedKeys  = 0;
    /**
     * This is null when no panel needs scrolling, which makes updateScrollPosition return 0.
     */
    public static ScrollPanel scrollTarget  = null;
    public static int scrollLimitUp  = 0;
    public static int scrollLimitDown  = 0;
    public static boolean scrollEnabled  = true;
    public static int scrollSpeed  = 0;
    /**
     * Fixed-point offset (pixels × 1024). The panel's y is -(scrollOffset >> 10).
     */
    public static int scrollOffset  = 0;
    /**
     * One tap's move in fixed point. 2048 is 2 px until startScroll recomputes it.
     */
    public static int scrollStep  = 2048;
    public static long heldTime  = 0;
    public static long pressTime = 0;
    public static long lastHeldTime = 0;
    /**
     * A 1/0 flag stored as a long; 1 while no key is held since the last release.
     */
    public static long isReleased  = 1;
    public static long releaseTime  = 0;
    public static long lastReleaseTime  = 0;
    public static long lastFrameTime  = System.currentTimeMillis();
    public static long isHeld  = 0;
    public static int scrollResult  = 0;
    /**
     * ProviderScreen uses this as its key-repeat interval in milliseconds.
     */
    public static int scrollMaxHeight  = 240;
    /**
     * Start a ScrollPanel.
     */
    public static void startScroll(ScrollPanel panel, int maxUp, int unusedH,
                                   int maxDown, int unusedW) {
        // A panel scrolls only if its content is taller than its visible region. Otherwise
        // scrollTarget is cleared and later updates do nothing.
        if (panel.height > panel.regionHeight) {
            scrollTarget    = panel;
            scrollLimitUp   = maxUp;
            scrollLimitDown = maxDown;
            scrollSpeed     = 0;
            // The panel starts at position maxUp; for example maxUp 0 gives offset 0.
            scrollOffset    = -(scrollLimitUp << 10);
            scrollEnabled   = true;
            // A tap moves two thirds of the visible region. For a 150 px region: 150*2*1024/3 =
            // 102400, which is 100 px.
            scrollStep      = scrollTarget.regionHeight * 2 * 1024 / 3;
        } else {
            scrollTarget = null;
        }
    }

    /**
     * Sets the bit for the given key code in newReleasedKeys.
     * Digits map to 1 << (keyCode - 48), 35 to 0x400, 38 to 0x800.
     */
    public static void recordKeyRelease(int key) {
        // Uses the same table as recordKeyPress. For example, key 53 ('5') sets 1 << 5 = 0x20.
        // Codes outside the table are ignored.
        switch (key) {
            case -1: newReleasedKeys |= 0x4000;  break;
            case -2: newReleasedKeys |= 0x8000;  break;
            case -3: newReleasedKeys |= 0x1000;  break;
            case -4: newReleasedKeys |= 0x2000;  break;
            case -5: newReleasedKeys |= 0x10000; break;
            case -6: newReleasedKeys |= 0x20000; break;
            case -7: newReleasedKeys |= 0x40000; break;
            case -8: newReleasedKeys |= 0x80000; break;
            default:
                if (key >= 48 && key <= 57) {
                    newReleasedKeys |= 1 << (key - 48);
                } else if (key == 35) {
                    newReleasedKeys |= 0x400;
                } else if (key == 38) {
                    newReleasedKeys |= 0x800;
                }
        }
    }

    /**
     * Mark keyCode bits as held and clear the released bits.
     */
    private static void markKeyHeld(int keys) {
        // Any press wipes every released bit, not only those of the pressed keys.
        pressedKeys      |= keys;
        heldKeysSnapshot |= keys;
        releasedKeys      = 0;
    }

    /**
     * Mark keyCode bits as newly released, add to release accumulator.
     */
    private static void markKeyReleased(int keys) {
        // Released bits accumulate until the next press clears them.
        pressedKeys  &= ~keys;
        releasedKeys |= keys;
    }

    /**
     * Sets the bit for the given key code in newPressedKeys (applied on next updateKeyState()).
     */
    public static void recordKeyPress(int key) {
        // Bits only queue here; pressedKeys changes on the next updateKeyState call.
        switch (key) {
            case -1: newPressedKeys |= 0x4000;  break;
            case -2: newPressedKeys |= 0x8000;  break;
            case -3: newPressedKeys |= 0x1000;  break;
            case -4: newPressedKeys |= 0x2000;  break;
            case -5: newPressedKeys |= 0x10000; break;
            case -6: newPressedKeys |= 0x20000; break;
            case -7: newPressedKeys |= 0x40000; break;
            case -8: newPressedKeys |= 0x80000; break;
            default:
                if (key >= 48 && key <= 57) {
                    newPressedKeys |= 1 << (key - 48);
                } else if (key == 35) {
                    newPressedKeys |= 0x400;
                } else if (key == 38) {
                    newPressedKeys |= 0x800;
                }
        }
    }

    /**
     * Update the active scrollTarget based on current key flags.
     */
    private static int updateScrollPosition() {
        // With scrolling disabled or no target, every frame reports 0.
        if (!scrollEnabled || scrollTarget == null) {
            return 0;
        }
        // key held longer than 240 ms
        if (heldTime > 240 && isReleased == 0) {
            // Held
            if ((pressedKeys & 0x4000) != 0) {    // Up
                // A hold starts at 2 px per frame and then grows by 2176/1024 each frame, up to 32
                // px: -2048, -4352, -9248, -19652, then -41760, which is capped at -32768. A speed
                // with the other sign restarts at -2048.
                if (scrollSpeed >= 0) {
                    scrollSpeed = -2048;
                } else {
                    scrollSpeed = scrollSpeed * 2176 >> 10;
                    if (scrollSpeed < -32768) {
                        scrollSpeed = -32768;
                    }
                }
                // An offset already past the upper limit snaps to it and stops before moving.
                if (scrollOffset < -(scrollLimitUp << 10)) {
                    scrollOffset = -(scrollLimitUp << 10);
                    scrollSpeed  = 0;
                }
            } else if ((pressedKeys & 0x8000) == 0) {
                // Held keys other than up or down stop the motion, but the frame still returns 1.
                scrollSpeed = 0;
            } else {                              // Down
                // Mirrors the up case with positive speeds.
                if (scrollSpeed <= 0) {
                    scrollSpeed = 2048;
                } else {
                    scrollSpeed = scrollSpeed * 2176 >> 10;
                    if (scrollSpeed > 32768) {
                        scrollSpeed = 32768;
                    }
                }
                // Compares against the down limit the same way the up branch does.
                if (scrollOffset > -(scrollLimitDown << 10)) {
                    scrollOffset = -(scrollLimitDown << 10);
                    scrollSpeed  = 0;
                }
            }
            // Offset>>10 is clamped between -scrollLimitUp and -scrollLimitDown, and the panel
            // jumps there at once without sliding.
            if (scrollSpeed != 0) {
                scrollOffset += scrollSpeed;
                if (scrollOffset >> 10 < -scrollLimitUp) {
                    scrollOffset = -(scrollLimitUp << 10);
                }
                if (scrollOffset >> 10 > -scrollLimitDown) {
                    scrollOffset = -(scrollLimitDown << 10);
                }
                scrollTarget.setPosition(0, -(scrollOffset >> 10));
            }
            // Returns 1 on every frame past the 240 ms threshold, even when nothing moved.
            return 1;
        }
        // Single-press
        if (releaseTime >= 30 || heldTime >= 240 || isHeld != 0) {
            // A tap counts only if the key came up less than 30 ms ago, was held under 240 ms, and
            // nothing is held now. A press and release queued for the same update give heldTime 0
            // and releaseTime 0, which counts as a tap.
            return 0;
        }
        // Up takes priority if both bits were released.
        if ((releasedKeys & 0x4000) != 0) {       // UP just released
            scrollSpeed = -scrollStep;
        } else if ((releasedKeys & 0x8000) != 0) {  // DOWN just released
            scrollSpeed = scrollStep;
        } else {
            scrollSpeed = 0;
        }
        if (scrollSpeed != 0) {
            scrollOffset += scrollSpeed;
            if (scrollOffset >> 10 < -scrollLimitUp) {
                scrollOffset = -(scrollLimitUp << 10);
            }
            if (scrollOffset >> 10 > -scrollLimitDown) {
                scrollOffset = -(scrollLimitDown << 10);
            }
            // A tap slides the panel to its new place instead of jumping.
            scrollTarget.startSlide(0, -(scrollOffset >> 10), 4, 2);
        }
        // Resetting the speed makes the next hold start again from ±2048.
        scrollSpeed = 0;
        // Returns 2 even when neither up nor down was released.
        return 2;
    }

    /**
     * Bits queued by recordKeyPress start a hold (pressedKeys, with heldTime timed from now).
     * Bits queued by recordKeyRelease end it (releasedKeys, with releaseTime timed from now).
     * Queues are cleared every call.
     */
    public static int updateKeyState() {
        // The queues are copied and cleared first, so bits recorded after this point wait for the
        // next call.
        int pressed  = newPressedKeys;
        int released = newReleasedKeys;
        newPressedKeys  = 0;
        newReleasedKeys = 0;
        long now = System.currentTimeMillis();
        // The snapshot lasts only one frame: it holds the keys whose hold starts in this call.
        heldKeysSnapshot = 0;

        // A press restarts the hold clock and ends the released state.
        if (pressed != 0) {
            isHeld      = 1;
            pressTime   = now;
            isReleased  = 0;
            heldTime    = 0;
            markKeyHeld(pressed);
        }
        // If a release is queued in the same call as a press, the release wins and leaves the key
        // not held.
        if (released != 0) {
            isReleased      = 1;
            lastReleaseTime = now;
            isHeld          = 0;
            releaseTime     = 0;
            markKeyReleased(released);
        }
        // heldTime keeps growing only while no release has followed the press; after a release it
        // keeps its last value.
        if (isReleased == 0) {
            lastHeldTime = now;
            heldTime     = lastHeldTime - pressTime;
        }
        // releaseTime counts from the last release while nothing is held.
        if (isHeld == 0) {
            lastFrameTime = now;
            releaseTime   = lastFrameTime - lastReleaseTime;
        }

        // The scroll result is also stored in scrollResult for other readers.
        scrollResult = updateScrollPosition();
        return scrollResult;
    }
}
