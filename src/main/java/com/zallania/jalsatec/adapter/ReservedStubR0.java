/*
 * Declares an empty final class with no members or behavior.
 */
package com.zallania.jalsatec.adapter;

public final class ReservedStubR0 {
}
