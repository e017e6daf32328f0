/*
 * Empty class with no fields or methods, so nothing here runs.
 */
package com.renralia.api;

public class ApiErrorAction {
}
