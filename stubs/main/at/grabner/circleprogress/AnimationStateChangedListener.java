/*
 * Stand-in for Circle-Progress-View's AnimationStateChangedListener (the library is served by no
 * registry here).
 */
package at.grabner.circleprogress;

public interface AnimationStateChangedListener {
    void onAnimationStateChanged(AnimationState animationState);
}
