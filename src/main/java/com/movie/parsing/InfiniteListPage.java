/*
 * Declares an empty class with no fields or methods.
 */
package com.movie.parsing;

public class InfiniteListPage
{
}
