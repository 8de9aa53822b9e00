/*
 * Declares a final class that has no declared members.
 */
package com.zallania.jalsatec.adapter;

public final class AdapterPlaceholderH0 {
}
