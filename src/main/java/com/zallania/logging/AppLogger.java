package com.zallania.logging;

import logging.Logger;

/** Another name of the app's logger, {@link Logger}. */
public class AppLogger extends Logger {
}
