package com.obvoTro.wallpaperApp.transition;

/**
 * runnable drawing the next frame of the running {@link Transition}
 */
class ResetRunnable implements Runnable
{
    /**
     * Kept so that handler posts can call drawTransition on this exact transition.
     */
    final Transition transition;

    ResetRunnable( Transition transition )
    {
        this.transition = transition;
    }

    /**
     * draws the next transition frame; each frame posts this runnable again until the transition
     * is complete and restartAnimation hands over to the pan loop
     */
    @Override
    public void run()
    {
        transition.drawTransition();
    }
}
