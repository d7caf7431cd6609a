/*
 * Declares an empty utility class with no members.
 */
package yx.util;

public class ListViewUtil {


}
