/*
 * Provides one static method whose body is empty, so calling it does nothing.
 */
package com.zallania.application;

public final class NoOpHelper {
    // Intentionally empty.
    public static void noOp() {}
}
