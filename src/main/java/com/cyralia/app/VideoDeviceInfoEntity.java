package com.cyralia.app;

/**
 * Declares no fields or methods.
 */
public class VideoDeviceInfoEntity {
}
