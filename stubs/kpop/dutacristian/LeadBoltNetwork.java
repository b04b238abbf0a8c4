// Stand-in for an ad network SDK's adapter (the LeadBolt network, slot 7 of AdFallbackManager).
// Ad services are not rebuilt: this stand-in is never ready and shows nothing.
package kpop.dutacristian;

public final class LeadBoltNetwork extends NoOpFallbackNetwork
{
}
