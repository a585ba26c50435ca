/*
 * Callback contract for reporting progress messages and then completion.
 */
package com.minono.ru.inventarization.core;

public interface IProgressTracker {

    void onProgress(String message);

    void onComplete();
}
