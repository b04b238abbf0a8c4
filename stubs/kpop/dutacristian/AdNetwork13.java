// Stand-in for an ad network SDK's adapter (slot 13 of AdFallbackManager).
// Ad services are not rebuilt: this stand-in is never ready and shows nothing.
package kpop.dutacristian;

public final class AdNetwork13 extends NoOpFallbackNetwork
{
}
