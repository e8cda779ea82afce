/*
 * Declares an empty class with no fields or methods.
 */
package org.quasara.loci;

public class DbToMetadata {
}
