/*
 * Declares an empty class with no fields, constructors or behavior.
 */
package com.cyralia.app;

public class VideoDeviceInfoEntity {
}
