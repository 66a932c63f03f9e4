/*
 * Stand-in for Circle-Progress-View's AnimationState (the library is served by no registry here):
 * the states that CircleProgressView reports to its AnimationStateChangedListener.
 */
package at.grabner.circleprogress;

public enum AnimationState {
    IDLE,
    ANIMATING,
    START_ANIMATING_AFTER_SPINNING,
    SPINNING
}
