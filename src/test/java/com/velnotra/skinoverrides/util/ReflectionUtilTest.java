/*
 * Checks ReflectionUtil on two targets: the stub NetworkPlayerInfo, whose fields carry the SRG
 * names passed in, and RenamedInfo, which has neither name, so only a fallback by field position
 * reaches it. Results are read back through the getters or through the fields directly.
 */
package com.velnotra.skinoverrides.util;

import static org.junit.Assert.*;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.util.ResourceLocation;

import org.junit.Test;

public class ReflectionUtilTest {
    private static final ResourceLocation SKIN = new ResourceLocation("test", "skin");
    private static final ResourceLocation CAPE = new ResourceLocation("test", "cape");

    /** Player info as another mapping names it: no field has an MCP or SRG name. */
    static class RenamedInfo {
        /**
         * Declaration order matters: the tests expect a and c, the first and second
         * ResourceLocation fields, to take the skin and the cape, with the String b not counted.
         */
        ResourceLocation a;
        String b;
        ResourceLocation c;
        ResourceLocation d;
    }

    @Test
    public void findsTheFieldsOfPlayerInfoByTheirSrgNames() {
        NetworkPlayerInfo info = new NetworkPlayerInfo(new GameProfile(UUID.randomUUID(), "Steve"));
        ReflectionUtil.setField(info, "locationSkin", "field_178865_e", SKIN);
        ReflectionUtil.setField(info, "skinType", "field_178863_g", "slim");
        // The getter returns the stored skin only because the field is now set; left null, it
        // would give the default skin.
        assertEquals(SKIN, info.func_178837_g());
        assertEquals("slim", info.func_178851_f());
        assertEquals(SKIN, ReflectionUtil.getField(info, "locationSkin", "field_178865_e"));
        assertNull(info.func_178861_h());
    }

    @Test
    public void fallsBackByPositionAmongTheResourceLocationFields() {
        RenamedInfo info = new RenamedInfo();
        ReflectionUtil.setField(info, "locationSkin", "field_178865_e", SKIN);
        ReflectionUtil.setField(info, "locationCape", "field_178862_f", CAPE);
        assertEquals(SKIN, info.a);
        assertEquals(CAPE, info.c);
        assertNull(info.d);
        // b was never set, so null is expected whether or not the lookup falls back to it.
        assertNull(ReflectionUtil.getField(info, "skinType", "field_178863_g"));
    }

    @Test
    public void setCapeAllFieldsSetsEveryResourceLocationFieldAfterTheFirst() {
        RenamedInfo renamed = new RenamedInfo();
        ReflectionUtil.setCapeAllFields(renamed, CAPE);
        assertNull(renamed.a);
        assertEquals(CAPE, renamed.c);
        assertEquals(CAPE, renamed.d);

        NetworkPlayerInfo info = new NetworkPlayerInfo(new GameProfile(UUID.randomUUID(), "Steve"));
        ReflectionUtil.setField(info, "locationSkin", "field_178865_e", SKIN);
        ReflectionUtil.setCapeAllFields(info, CAPE);
        assertEquals(CAPE, info.func_178861_h());
        // The skin field is declared first here, so setCapeAllFields passes over it and the skin
        // survives.
        assertEquals(SKIN, info.func_178837_g());
    }
}
