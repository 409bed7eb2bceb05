/*
 * Abstract base for animators whose subclasses set the duration and interpolator, while start and
 * end do nothing unless overridden. Listeners sit in a list that exists only while it holds at
 * least one listener. A clone gets its own list, so later adds and removes on either object stay
 * separate.
 */
package app.animation;

import android.view.animation.Interpolator;

import java.util.ArrayList;

public abstract class Animator implements Cloneable {

    // The animator listeners
    ArrayList<AnimatorListener> listeners = null;

    public void addListener(AnimatorListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        listeners.add(listener);
    }

    public void end() {
    }

    public void start() {
    }

    /**
     * Creates a copy of this Animator. The copy gets its own listener
     * list holding the same listeners as this Animator.
     *
     * @return A copy of this Animator object.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Animator clone() {
        try {
            final Animator anim = (Animator) super.clone();
            if (this.listeners != null) {
                ArrayList<AnimatorListener> oldListeners = this.listeners;
                anim.listeners = new ArrayList<AnimatorListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    anim.listeners.add(oldListeners.get(i));
                }
            }
            return anim;
        } catch (CloneNotSupportedException e) {
            // Animator implements Cloneable, so Object.clone cannot throw here.
            throw new AssertionError();
        }
    }

    public abstract Animator setDuration(long durationMillis);


    public abstract void setInterpolator(Interpolator i);


    /**
     * Returns the live list itself, or null when no listener is registered.
     */
    public ArrayList<AnimatorListener> getListeners() {
        return listeners;
    }




    public void removeListener(AnimatorListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
        // Dropping the empty list restores the null state that clone and getListeners check for;
        // remove takes out only the first equal entry.
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    public interface AnimatorListener {
        void onAnimationCancel(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationRepeat(Animator animation);

        void onAnimationStart(Animator animation);
    }


}
