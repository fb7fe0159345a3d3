// Stand-in for Forge's mod loader: it creates the @Mod class and calls its EventHandler methods
// with FMLPreInitializationEvent, then FMLInitializationEvent.
package net.minecraftforge.fml.common;

import java.io.File;
import java.lang.reflect.Method;

import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

public class Loader {
    public static Object load(String modClass, File configDir) throws Exception {
        Class<?> clazz = Class.forName(modClass);
        if (!clazz.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClass + " is not a @Mod class");
        Object mod = clazz.newInstance();
        fire(mod, new FMLPreInitializationEvent(configDir));
        // Only these two phases run; Forge also fires FMLPostInitializationEvent and later events.
        fire(mod, new FMLInitializationEvent());
        return mod;
    }

    private static void fire(Object mod, Object event) throws Exception {
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(mod, event);
            }
        }
    }
}
