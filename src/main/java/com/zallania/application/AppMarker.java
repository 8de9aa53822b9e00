/*
 * Declares an empty final class with no members or behaviour.
 */
package com.zallania.application;

public final class AppMarker {}
