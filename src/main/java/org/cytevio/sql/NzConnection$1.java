/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.cytevio.sql;

class NzConnection$1 {}
