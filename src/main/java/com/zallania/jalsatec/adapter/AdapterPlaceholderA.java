/*
 * Declares an empty final class that has no fields or methods.
 */
package com.zallania.jalsatec.adapter;

public final class AdapterPlaceholderA {}
