// Stand-in for AutoSize's CancelAdapt: marks a page that keeps the system's own screen density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
