/*
 * A class with no members and no behaviour of its own.
 */
package storage;

public class ImageCache {
}
