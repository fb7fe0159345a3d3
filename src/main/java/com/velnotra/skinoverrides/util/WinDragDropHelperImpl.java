/*
 * Replaces the procedure of the window whose class name is LWJGL with a Java callback that handles
 * WM_DROPFILES itself and passes every other message to the previous procedure. hook installs the
 * callback once and records the GUI to notify. unhook restores the saved procedure and clears all
 * state. On a drop, handleDrop reads the dropped paths, releases the drop handle and hands only
 * the first path to a Runnable, which reaches the GUI only if it is still field_71462_r.
 */
package com.velnotra.skinoverrides.util;

import com.velnotra.skinoverrides.gui.GuiSkinOverrides;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class WinDragDropHelperImpl {
    private static final int GWL_WNDPROC = -4;
    private static final int WM_DROPFILES = 0x0233;

    public interface LocalUser32 extends StdCallLibrary {
        LocalUser32 INSTANCE = Native.loadLibrary("user32", LocalUser32.class);

        Pointer FindWindowA(String lpClassName, String lpWindowName);

        Pointer SetWindowLongA(Pointer hWnd, int nIndex, WndProc dwNewLong);
        Pointer SetWindowLongPtrA(Pointer hWnd, int nIndex, WndProc dwNewLong);

        Pointer SetWindowLongA(Pointer hWnd, int nIndex, Pointer dwNewLong);
        Pointer SetWindowLongPtrA(Pointer hWnd, int nIndex, Pointer dwNewLong);

        Pointer CallWindowProcA(Pointer lpPrevWndFunc, Pointer hWnd, int uMsg, Pointer wParam, Pointer lParam);

        interface WndProc extends StdCallLibrary.StdCallCallback {
            Pointer callback(Pointer hWnd, int uMsg, Pointer wParam, Pointer lParam);
        }
    }

    public interface LocalShell32 extends StdCallLibrary {
        LocalShell32 INSTANCE = Native.loadLibrary("shell32", LocalShell32.class);

        void DragAcceptFiles(Pointer hWnd, boolean fAccept);

        int DragQueryFileA(Pointer hDrop, int iFile, byte[] lpszFile, int cch);

        void DragFinish(Pointer hDrop);
    }

    private Pointer hwnd = null;
    private Pointer oldWndProc = null;
    /**
     * Keeps the installed callback reachable; native code holds only a function pointer, so the
     * object must live until unhook restores the old procedure.
     */
    private LocalUser32.WndProc myWndProc = null;
    private GuiSkinOverrides activeGui = null;

    public void hook(GuiSkinOverrides gui) {
        try {
            this.activeGui = gui;
            // activeGui is updated before this check, so a repeated hook only retargets the GUI
            // without subclassing the window again.
            if (hwnd != null) return; // Already hooked
            LocalUser32 user32 = LocalUser32.INSTANCE;

            hwnd = user32.FindWindowA("LWJGL", null);
            if (hwnd == null) {
                System.err.println("[SkinOverrides] Minecraft window (LWJGL) not found via JNA!");
                return;
            }

            // Marks the window as accepting dropped files, so it receives WM_DROPFILES messages.
            LocalShell32.INSTANCE.DragAcceptFiles(hwnd, true);

            myWndProc = new LocalUser32.WndProc() {
                @Override
                public Pointer callback(Pointer hWnd, int uMsg, Pointer wParam, Pointer lParam) {
                    if (uMsg == WM_DROPFILES) {
                        handleDrop(wParam);
                        // Returning zero marks the message as processed; the previous procedure
                        // never sees drop messages.
                        return Pointer.NULL;
                    }
                    return user32.CallWindowProcA(oldWndProc, hWnd, uMsg, wParam, lParam);
                }
            };

            // A 64-bit JVM has 8-byte pointers and needs SetWindowLongPtrA to store a full-width
            // procedure address; 32-bit user32 uses SetWindowLongA.
            if (Pointer.SIZE == 8) {
                oldWndProc = user32.SetWindowLongPtrA(hwnd, GWL_WNDPROC, myWndProc);
            } else {
                oldWndProc = user32.SetWindowLongA(hwnd, GWL_WNDPROC, myWndProc);
            }
            System.out.println("[SkinOverrides] Registered native Windows drag & drop procedure!");
        } catch (Throwable t) {
            System.err.println("[SkinOverrides] Failed during Windows drag-drop hooking: " + t.getMessage());
        }
    }

    public void unhook() {
        try {
            // oldWndProc stays null if hook returned before subclassing, so there is nothing to
            // restore.
            if (hwnd != null && oldWndProc != null) {
                LocalUser32 user32 = LocalUser32.INSTANCE;
                LocalShell32.INSTANCE.DragAcceptFiles(hwnd, false);
                if (Pointer.SIZE == 8) {
                    user32.SetWindowLongPtrA(hwnd, GWL_WNDPROC, oldWndProc);
                } else {
                    user32.SetWindowLongA(hwnd, GWL_WNDPROC, oldWndProc);
                }
                System.out.println("[SkinOverrides] Unregistered native Windows drag & drop procedure.");
            }
        } catch (Throwable t) {
            System.err.println("[SkinOverrides] Failed to restore WndProc during unhook: " + t.getMessage());
        } finally {
            // Cleared even when restoring fails, so the next hook starts from scratch.
            hwnd = null;
            oldWndProc = null;
            myWndProc = null;
            activeGui = null;
        }
    }

    private void handleDrop(Pointer hDrop) {
        try {
            LocalShell32 shell32 = LocalShell32.INSTANCE;
            // An index of -1 asks for the number of dropped files instead of a path.
            int count = shell32.DragQueryFileA(hDrop, -1, null, 0);
            List<String> files = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                byte[] buf = new byte[512];
                // The return value is the number of characters copied, without the terminating
                // null, so the string is cut to exactly that length.
                int len = shell32.DragQueryFileA(hDrop, i, buf, buf.length);
                if (len > 0) {
                    files.add(new String(buf, 0, len));
                }
            }
            // Releases the drop handle; hDrop must not be used after this.
            shell32.DragFinish(hDrop);

            if (!files.isEmpty()) {
                String firstFile = files.get(0);
                Minecraft.func_71410_x().func_152344_a(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the Runnable, because unhook may clear activeGui or
                        // another screen may be open by the time it runs.
                        if (activeGui != null && Minecraft.func_71410_x().field_71462_r == activeGui) {
                            activeGui.handleFileDrop(firstFile);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            System.err.println("[SkinOverrides] Error handling dropped files: " + t.getMessage());
        }
    }
}
