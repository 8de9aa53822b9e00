/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallania.jalsatec.mustering.adapter;

public class MusterAdapterPlaceholder {
}
