package com.download.exception;

/**
 * Thrown by the photo services when a download would go past their limits, such as the free space
 * they leave on the device.
 */
public class DownloadLimitException extends Exception {

	public DownloadLimitException(String message) {
		super(message);
	}
}
