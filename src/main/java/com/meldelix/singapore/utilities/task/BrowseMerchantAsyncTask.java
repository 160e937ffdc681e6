/*
 * Declares an empty class in the task package with no fields or methods.
 */
package com.meldelix.singapore.utilities.task;

public class BrowseMerchantAsyncTask {
}
