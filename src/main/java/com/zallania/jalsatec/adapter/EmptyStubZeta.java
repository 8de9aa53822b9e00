/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.zallania.jalsatec.adapter;

public final class EmptyStubZeta {}
