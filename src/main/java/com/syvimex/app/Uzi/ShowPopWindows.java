/*
 * Declares an empty class with no fields or methods.
 */
package com.syvimex.app.Uzi;

public class ShowPopWindows {
}
