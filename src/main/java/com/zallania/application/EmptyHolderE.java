/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.zallania.application;

public final class EmptyHolderE {

}
