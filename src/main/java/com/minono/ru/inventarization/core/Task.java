package com.minono.ru.inventarization.core;

import android.os.AsyncTask;

/**
 * Background work whose result OnTaskCompleteListener reads once it has finished.
 */
public abstract class Task extends AsyncTask<String, String, Boolean> {
}
