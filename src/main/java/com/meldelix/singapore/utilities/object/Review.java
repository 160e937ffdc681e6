package com.meldelix.singapore.utilities.object;

/**
 * A customer review of a program. The review lists are filled with blank entries only: no screen
 * reads a review's content yet.
 */
public class Review {
}
