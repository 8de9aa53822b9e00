/*
 * An empty final class that declares no members or behavior.
 */
package com.zallania.application;

public final class EmptyHolderF {

}
