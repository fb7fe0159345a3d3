/*
 * On Windows only, creates one shared instance of the drag-and-drop implementation class, looked
 * up by name, and calls its hook and unhook methods through reflection; unregister does nothing
 * until register has created that instance.
 */
package com.velnotra.skinoverrides.util;

import com.velnotra.skinoverrides.gui.GuiSkinOverrides;

public class WinDragDropHelper {
    private static boolean initialized = false;
    private static Object impl = null;

    public static void register(GuiSkinOverrides gui) {
        try {
            String os = System.getProperty("os.name").toLowerCase();
            if (os.contains("win")) {
                if (!initialized) {
                    Class<?> clazz = Class.forName("com.velnotra.skinoverrides.util.WinDragDropHelperImpl");
                    impl = clazz.newInstance();
                    // Set only after instantiation succeeds, so a failed load is tried again on
                    // the next register call.
                    initialized = true;
                }
                if (impl != null) {
                    // Runs on every register, even when already initialized, so the implementation
                    // can switch to the newly given GUI.
                    impl.getClass().getMethod("hook", GuiSkinOverrides.class).invoke(impl, gui);
                }
            }
        } catch (Throwable t) {
            System.err.println("[SkinOverrides] Failed to register native drag and drop: " + t.getMessage());
            t.printStackTrace();
        }
    }

    public static void unregister() {
        try {
            if (initialized && impl != null) {
                impl.getClass().getMethod("unhook").invoke(impl);
            }
        } catch (Throwable t) {
            System.err.println("[SkinOverrides] Failed to unregister native drag and drop: " + t.getMessage());
        }
    }
}
