package app.animation;

/**
 * Abstract listener with empty repeat and start callbacks; subclasses
 * implement the cancel and end callbacks.
 *
 * @see Animator.AnimatorListener
 */
public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {
    /**
     * Repeat events are ignored unless a subclass overrides this.
     */
    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
