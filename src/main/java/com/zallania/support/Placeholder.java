/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallania.support;

public class Placeholder {
}
