/*
 * Empty class with no fields or methods.
 */
package com.talsalor.main;

public class History {
}
