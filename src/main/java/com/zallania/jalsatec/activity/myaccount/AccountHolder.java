/*
 * An empty final class with no fields or methods, so nothing can extend it.
 */
package com.zallania.jalsatec.activity.myaccount;

public final class AccountHolder {
}
