/*
 * Declares an empty interface; no config values or methods are defined.
 */
package com.welnotor.core.constant;

public interface IPayConfig {
}
