package com.jalsatec.alarm.viewmodel;

/**
 * Final class with no members. It holds no state and no behavior.
 */
public final class UnusedViewModelG {
}
