package com.zallania.jalsatec.dialog;

/**
 * Has no members and does not extend Dialog, so it cannot be shown.
 */
public class EmptyDialog {
}
