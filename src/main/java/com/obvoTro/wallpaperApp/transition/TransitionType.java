package com.obvoTro.wallpaperApp.transition;

/**
 * Transition types selectable for the wallpaper, each wrapping a power of 2 value and a label.
 */
public enum TransitionType
{
    /**
     * Each value is a distinct power of two, so several types fit in one int bit mask; the label
     * is the same value as decimal text.
     */
    FADE_IN( 1, "1" ),
    SCALE_IN( 2, "2" ),
    SCALE_OUT( 4, "4" ),
    SLIDE_LEFT( 8, "8" ),
    SLIDE_TOP( 16, "16" ),
    SLIDE_RIGHT( 32, "32" ),
    SLIDE_BOTTOM( 64, "64" ),
    FADE_TO_BLACK( 128, "128" ),
    FADE_TO_WHITE( 256, "256" ),
    VERTICAL_LINEAR_REVEAL( 512, "512" ),
    HORIZONTAL_LINEAR_REVEAL( 1024, "1024" ),
    CLOCKWISE_RADIAL_REVEAL( 2048, "2048" ),
    ANTI_CLOCKWISE_RADIAL_REVEAL( 4096, "4096" ),
    RADIAL_REVEAL( 8192, "8192" ),
    REVERSE_RADIAL_REVEAL( 16384, "16384" ),
    FLIP_LEFT( 32768, "32768" ),
    FLIP_RIGHT( 65536, "65536" ),
    FLIP_UP( 131072, "131072" ),
    FLIP_DOWN( 262144, "262144" ),
    FLIP_LEFT_RIGHT( 524288, "524288" ),
    FLIP_RIGHT_LEFT( 1048576, "1048576" ),
    FLIP_LEFT_LEFT( 2097152, "2097152" ),
    FLIP_RIGHT_RIGHT( 4194304, "4194304" ),
    FLIP_UP_DOWN( 8388608, "8388608" ),
    FLIP_DOWN_UP( 16777216, "16777216" ),
    FLIP_UP_UP( 33554432, "33554432" ),
    /**
     * The highest bit is 2^26, well within int range for 27 types.
     */
    FLIP_DOWN_DOWN( 67108864, "67108864" );

    private final int value;

    /**
     * label String of the selected {@link TransitionType}
     */
    private String label = null;



    /**
     * simple constructor that initializes the enum setting its value
     * @param value int value of the transition selected
     * @param label String label of the transition selected
     */
    TransitionType( int value, String label )
    {
        this.value = value;
        this.label = label;
    }


}
