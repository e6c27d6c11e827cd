/*
 * Abstract Runnable carrying two untyped fields, so run() must cast whatever it reads from them.
 */
package com.briderio.addremovewatermark.model;

// A Runnable that the caller hands values through before run().
public abstract class ParameterizedRunnable implements Runnable {
    public Object parameter;
    public Object parameter2;
}
