/*
 * A Page type that PageStack implements and PresenterFactory receives; it adds no methods.
 */
package com.xyz.applist;

public interface PageHost extends Page {
}
