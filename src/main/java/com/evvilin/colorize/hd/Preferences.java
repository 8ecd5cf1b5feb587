/*
 * App-level subclass of the core Preferences that adds nothing, so widget code can import it from
 * this package.
 */
package com.evvilin.colorize.hd;

public class Preferences extends com.evvilin.core.Preferences {

}
