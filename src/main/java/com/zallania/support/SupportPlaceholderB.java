/*
 * Declares another empty public class that has no members or behaviour.
 */
package com.zallania.support;

public class SupportPlaceholderB {
}
