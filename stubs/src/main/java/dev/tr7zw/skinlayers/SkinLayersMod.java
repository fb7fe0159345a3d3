// Stand-in for the 3D skin layers mod's main class, whose presence SkinCompatUtil probes for.
package dev.tr7zw.skinlayers;

public class SkinLayersMod {
}
