package com.ogury.analytics;

/**
 * The executor type of the ServiceLocator pools; a Request under the name their callers use.
 */
public class TaskExecutor extends Request {
}
