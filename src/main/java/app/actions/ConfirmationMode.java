package app.actions;

/**
 * The confirmation mode.
 * 0: use on_demand; 1: on_close; 2: unconfirmable.
 */
public enum ConfirmationMode {
    ON_DEMAND,
    ON_CLOSE,
    UNCONFIRMABLE
}
