/*
 * Declares an empty class with no fields or methods.
 */
package com.gallelio;

public class BookTitle {
}
