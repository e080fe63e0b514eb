/*
 * Selects which gradient and stop direction SweepingTransition uses for its reveal.
 */
package com.obvoTro.wallpaperApp.transition;

public enum RevealMode
{
    RADIAL_REVEAL,
    REVERSE_RADIAL_REVEAL,
    CLOCKWISE_RADIAL_REVEAL,
    ANTI_CLOCKWISE_RADIAL_REVEAL,
    VERTICAL_LINEAR_REVEAL,
    HORIZONTAL_LINEAR_REVEAL
}
