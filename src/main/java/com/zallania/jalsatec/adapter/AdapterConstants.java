/*
 * Declares an empty final class in the adapter package, with no fields or methods.
 */
package com.zallania.jalsatec.adapter;

public final class AdapterConstants {}
