package com.jalsatec.alarm.myservice;

// Empty holder class.
public final class EmptyStub {
}
