/*
 * Declares an empty class in the mustering binding adapter package.
 */
package com.zallania.jalsatec.mustering.BindingAdapter;

public class MusterPlaceholderBindingAdapter {
}
