package com.zenlavex.homemate.util;

/**
 * The string helpers of StringUtil under the name part of the code uses.
 */
public class BuildUtils extends StringUtil {
}
