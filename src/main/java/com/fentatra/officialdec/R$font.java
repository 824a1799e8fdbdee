/*
 * Maps the single font name to its resource ID, 0x7f080000, entry zero.
 */
package com.fentatra.officialdec;

public final class R$font {
  public static final int hobo = 0x7f080000;

  private R$font() {}
}
