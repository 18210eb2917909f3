/*
 * Which of the page's two lists is showing; picks the adapter used.
 */
package com.xyz.applist;

enum ListType {
	Type_3DListView,Type_NormalListView
}
