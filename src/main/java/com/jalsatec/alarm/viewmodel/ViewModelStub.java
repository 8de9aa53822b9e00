/*
 * An empty final class with no fields, methods or constructors declared.
 */
package com.jalsatec.alarm.viewmodel;

public final class ViewModelStub {
}
