/*
 * Callback that receives a finished Task object.
 */
package com.minono.ru.inventarization.core;

public interface OnTaskCompleteListener {

    void onTaskComplete(Task obj);
}
