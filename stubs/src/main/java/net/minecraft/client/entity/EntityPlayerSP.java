// Stand-in for Minecraft 1.8.9's local player: only its name.
package net.minecraft.client.entity;

public class EntityPlayerSP {
    private final String name;

    public EntityPlayerSP(String name) {
        this.name = name;
    }

    public String func_70005_c_() {
        return name;
    }
}
