package com.obvoTro.wallpaperApp.transition;

/**
 * Directions of a FlipTransition. Each value is a distinct power of two, from 1 to 16384, and each
 * label is that value in decimal.
 */
public enum FlipDirection{
	
	LEFT(1, "1"),
	RIGHT(2, "2"),
	UP(4, "4"),
	DOWN(8, "8"),
	LEFT_RIGHT(16, "16"),
	RIGHT_LEFT(32, "32"),
	TOP_BOTTOM(64, "64"),
	BOTTOM_TOP(128, "128"),
	LEFT_LEFT(256, "256"),
	RIGHT_RIGHT(512, "512"),
	TOP_TOP(1024, "1024"),
	BOTTOM_BOTTOM(2048, "2048"),
	ANTI_CLOCKWISE_RADIAL_REVEAL(4096, "4096"),
	RADIAL_REVEAL(8192, "8192"),
	REVERSE_RADIAL_REVEAL(16384, "16384");

	  private final int value;
	  private String label = null;
	  
	  private FlipDirection(int value, String label)
	  {
	    this.value = value;
	    this.label = label;
	  }
	 
};
