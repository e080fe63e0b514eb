package com.obvoTro.wallpaperApp.transition;

/**
 * runnable rendering the next animation frame of a {@link Transition}
 */
class PanRunnable implements Runnable
{
    /**
     * Kept so that handler posts can call runAnimation on this exact transition.
     */
    final Transition transition;

    /**
     * constructor initializing the runnable setting {@link #transition} to work on
     * @param transition
     */
    PanRunnable( Transition transition )
    {
        this.transition = transition;
    }

    /**
     * runs the animation of {@link #transition}
     */
    @Override
    public void run()
    {
        // runAnimation posts this runnable again, forming the frame loop.
        transition.runAnimation();
    }
}
