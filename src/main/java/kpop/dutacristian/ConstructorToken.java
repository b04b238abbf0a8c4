/*
 * Token class that code in this package creates through the byte constructor.
 */
package kpop.dutacristian;

public final class ConstructorToken
{
  private ConstructorToken()
  {
  }

  ConstructorToken(byte paramByte)
  {
    this();
  }
}
