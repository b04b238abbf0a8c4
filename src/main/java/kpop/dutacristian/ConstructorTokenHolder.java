/*
 * Holds a shared ConstructorToken, created once when this holder class initializes.
 */
package kpop.dutacristian;

final class ConstructorTokenHolder
{
  public static final ConstructorToken token = new ConstructorToken((byte)0);
}
