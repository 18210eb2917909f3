/*
 * Answers whether something named by a label is present and what its length is.
 */
package com.xyz.provider;

public interface Probe {

    boolean isPresent(String label);

    long getLength(String label);

}
