package com.velnotra.skinoverrides.util;

import java.lang.reflect.Field;

import net.minecraft.util.ResourceLocation;

public class ReflectionUtil {

    /**
     * Sets a field value via reflection, trying both the declared MCP name and Forge SRG name.
     */
    public static void setField(Object obj, String mcpName, String srgName, Object value) {
        // A null obj is a silent no-op. Reflection errors are printed and swallowed, so the caller
        // gets no failure signal.
        if (obj == null) return;
        try {
            Field field = findField(obj, mcpName, srgName, value);
            if (field != null) {
                field.setAccessible(true);
                field.set(obj, value);
            } else {
                System.err.println("[SkinOverrides] Failed to find field " + mcpName + " (" + srgName + ") on " + obj.getClass().getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans all declared fields of the object's class and sets every field whose name mentions a cape,
     * as well as every ResourceLocation field from the second one on, to the given ResourceLocation.
     */
    public static void setCapeAllFields(Object obj, ResourceLocation capeLocation) {
        if (obj == null || capeLocation == null) return;
        try {
            // Only fields declared on the runtime class itself are scanned. Inherited fields are
            // not seen.
            Class<?> clazz = obj.getClass();
            int resourceLocIndex = 0;
            for (Field field : clazz.getDeclaredFields()) {
                boolean isResourceLoc = ResourceLocation.class.isAssignableFrom(field.getType());
                // The counter moves before the name test, so cape-named ResourceLocation fields
                // also count toward the index.
                if (isResourceLoc) resourceLocIndex++;

                String name = field.getName().toLowerCase();
                boolean isCapeField = name.contains("cape") || 
                                      name.equalsIgnoreCase("locationcape") || 
                                      name.equalsIgnoreCase("field_178862_f") ||
                                      name.equalsIgnoreCase("locationcapeof") ||
                                      name.equalsIgnoreCase("oflocationcape");

                // With three ResourceLocation fields, the second and third are overwritten, plus
                // any field matched by name. Position follows the order getDeclaredFields returns,
                // which the platform does not specify.
                if (isCapeField || (isResourceLoc && resourceLocIndex >= 2)) {
                    field.setAccessible(true);
                    field.set(obj, capeLocation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a field value via reflection, trying both the declared MCP name and Forge SRG name.
     */
    public static Object getField(Object obj, String mcpName, String srgName) {
        // Null is returned both for a missing or unreadable field and for a field whose value is
        // null.
        if (obj == null) return null;
        try {
            Field field = findField(obj, mcpName, srgName, null);
            if (field != null) {
                field.setAccessible(true);
                return field.get(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lookup order is exact MCP name, then exact SRG name, then a case-insensitive match on
     * either, then position. Value only affects the cape fallback, and getField passes null, so
     * its "cape" clause never applies there.
     */
    private static Field findField(Object obj, String mcpName, String srgName, Object value) {
        Class<?> clazz = obj.getClass();
        try {
            return clazz.getDeclaredField(mcpName);
        } catch (NoSuchFieldException e) {
            try {
                return clazz.getDeclaredField(srgName);
            } catch (NoSuchFieldException e1) {
                // Get all declared fields to inspect names/types
                for (Field f : clazz.getDeclaredFields()) {
                    if (f.getName().equalsIgnoreCase(mcpName) || f.getName().equalsIgnoreCase(srgName)) {
                        return f;
                    }
                }

                // Fallback: pick the skin or cape field by its position among the ResourceLocation fields
                if ("locationSkin".equalsIgnoreCase(mcpName) || "field_178865_e".equalsIgnoreCase(srgName)) {
                    // The skin is taken to be the first ResourceLocation field and the cape the
                    // second.
                    return getResourceLocationField(clazz, 1);
                } else if ("locationCape".equalsIgnoreCase(mcpName) || "field_178862_f".equalsIgnoreCase(srgName) || 
                          (value instanceof ResourceLocation && mcpName.toLowerCase().contains("cape"))) {
                    return getResourceLocationField(clazz, 2);
                }
            }
        }
        return null;
    }

    /**
     * targetIndex is 1-based. Returns null when the class has fewer ResourceLocation fields.
     */
    private static Field getResourceLocationField(Class<?> clazz, int targetIndex) {
        int count = 0;
        for (Field f : clazz.getDeclaredFields()) {
            if (ResourceLocation.class.isAssignableFrom(f.getType())) {
                count++;
                if (count == targetIndex) {
                    return f;
                }
            }
        }
        return null;
    }
}
